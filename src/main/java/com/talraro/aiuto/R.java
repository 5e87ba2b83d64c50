package com.talraro.aiuto;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorPrimary = 2131034160;
        public static int purple_200 = 2131034885;
        public static int purple_500 = 2131034886;
        public static int purple_700 = 2131034887;
        public static int teal_200 = 2131034900;
        public static int teal_700 = 2131034901;
        public static int white = 2131034904;

        private color() {
        }
    }

    public static final class drawable {
        public static int aiuto = 2131165304;
        public static int aspettosms = 2131165305;
        public static int aspettowhs = 2131165306;
        public static int green_border = 2131165343;
        public static int ic_launcher_background = 2131165355;
        public static int ic_launcher_foreground = 2131165356;
        public static int red_border = 2131165439;
        public static int widget = 2131165443;
        public static int widget_background = 2131165444;
        public static int widget_button_background = 2131165445;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_exit = 2131230781;
        public static int action_settings = 2131230788;
        public static int dataTextView = 2131230863;
        public static int emergencyEmailEditText = 2131230902;
        public static int emergencyPhoneEditText = 2131230903;
        public static int helpButton = 2131230938;
        public static int mailEditText = 2131230977;
        public static int messageCoordinatesEditText = 2131231004;
        public static int messageHelpEditText = 2131231005;
        public static int newUseButtonCheckbox = 2131231049;
        public static int registerButton = 2131231102;
        public static int saveButton = 2131231112;
        public static int smsButton = 2131231148;
        public static int useEmailCheckbox = 2131231232;
        public static int useSmsCheckbox = 2131231234;
        public static int useWhatsappCheckbox = 2131231235;
        public static int whatsButton = 2131231246;
        public static int whoAreYouEditText = 2131231247;
        public static int widgetCountdownText = 2131231249;
        public static int widgetHelpButton = 2131231250;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_registration = 2131427357;
        public static int activity_settings = 2131427358;
        public static int widget_help = 2131427456;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 2131755008;
        public static int ding = 2131755009;
        public static int sirena = 2131755010;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Aiuto = 2131886635;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int widget_help_info = 2132017154;

        private xml() {
        }
    }
}
