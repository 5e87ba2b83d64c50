# Run by Maven (generate-sources): unpacks the AAR dependencies into target/classes, packs
# src/main/res with the libraries' resources into target/res.apk (Robolectric's resources) and
# compiles the libraries' R classes. The app's own R.java is the committed one.
set -e
t=target
rm -rf $t/aar $t/gen && mkdir -p $t/aar $t/gen $t/classes
res="" pkgs=""
for f in $t/dependency/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
    [ ! -s "$d/R.txt" ] || pkgs="$pkgs:$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
    if [ -d "$d/res" ]; then
        # aapt1 rejects <id> elements and a format on android: attributes
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
        res="$res -S $d/res"
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "${pkgs#:}" -J $t/gen -F $t/res.apk
rm $t/gen/com/talraro/aiuto/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
