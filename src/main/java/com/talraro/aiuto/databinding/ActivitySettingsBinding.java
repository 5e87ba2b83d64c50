/*
 * Collects the eleven views of the settings layout (six text fields, four checkboxes and a save
 * button) into one object with a final field per view. inflate turns the layout into a view tree
 * and passes its root to bind, which can also be called on a tree inflated elsewhere. bind
 * resolves the children one by one in a fixed order and either returns the filled object or throws
 * at the first view it cannot find. Because the constructor is private and only bind calls it, an
 * instance never has a null view field.
 */
package com.talraro.aiuto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talraro.aiuto.R;

public final class ActivitySettingsBinding implements ViewBinding {
    public final EditText emergencyEmailEditText;
    public final EditText emergencyPhoneEditText;
    public final EditText mailEditText;
    public final EditText messageCoordinatesEditText;
    public final EditText messageHelpEditText;
    public final CheckBox newUseButtonCheckbox;
    /**
     * The root must be a ScrollView, since bind casts the view it is given to that type before
     * building the object.
     */
    private final ScrollView rootView;
    public final Button saveButton;
    public final CheckBox useEmailCheckbox;
    public final CheckBox useSmsCheckbox;
    public final CheckBox useWhatsappCheckbox;
    public final EditText whoAreYouEditText;

    /**
     * The argument order is alphabetical by field name apart from rootView, and bind must pass the
     * views in exactly this order; several arguments share a type, so a swapped pair would still
     * compile.
     */
    private ActivitySettingsBinding(ScrollView rootView, EditText emergencyEmailEditText, EditText emergencyPhoneEditText, EditText mailEditText, EditText messageCoordinatesEditText, EditText messageHelpEditText, CheckBox newUseButtonCheckbox, Button saveButton, CheckBox useEmailCheckbox, CheckBox useSmsCheckbox, CheckBox useWhatsappCheckbox, EditText whoAreYouEditText) {
        this.rootView = rootView;
        this.emergencyEmailEditText = emergencyEmailEditText;
        this.emergencyPhoneEditText = emergencyPhoneEditText;
        this.mailEditText = mailEditText;
        this.messageCoordinatesEditText = messageCoordinatesEditText;
        this.messageHelpEditText = messageHelpEditText;
        this.newUseButtonCheckbox = newUseButtonCheckbox;
        this.saveButton = saveButton;
        this.useEmailCheckbox = useEmailCheckbox;
        this.useSmsCheckbox = useSmsCheckbox;
        this.useWhatsappCheckbox = useWhatsappCheckbox;
        this.whoAreYouEditText = whoAreYouEditText;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootView;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the returned binding's root is unattached and the caller
        // decides where to place it.
        return inflate(inflater, null, false);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so the returned view is the layout root
        // that bind can cast; adding it to parent is done by hand and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySettingsBinding bind(View rootView) {
        // id is updated before each lookup so that, once a check fails, it still holds the ID of
        // the view just found missing; lookups run in field order, so if both mailEditText and
        // saveButton are absent the error names mailEditText.
        int id = R.id.emergencyEmailEditText;
        EditText emergencyEmailEditText = ViewBindings.findChildViewById(rootView, R.id.emergencyEmailEditText);
        if (emergencyEmailEditText != null) {
            id = R.id.emergencyPhoneEditText;
            EditText emergencyPhoneEditText = ViewBindings.findChildViewById(rootView, R.id.emergencyPhoneEditText);
            if (emergencyPhoneEditText != null) {
                id = R.id.mailEditText;
                EditText mailEditText = ViewBindings.findChildViewById(rootView, R.id.mailEditText);
                if (mailEditText != null) {
                    id = R.id.messageCoordinatesEditText;
                    EditText messageCoordinatesEditText = ViewBindings.findChildViewById(rootView, R.id.messageCoordinatesEditText);
                    if (messageCoordinatesEditText != null) {
                        id = R.id.messageHelpEditText;
                        EditText messageHelpEditText = ViewBindings.findChildViewById(rootView, R.id.messageHelpEditText);
                        if (messageHelpEditText != null) {
                            id = R.id.newUseButtonCheckbox;
                            CheckBox newUseButtonCheckbox = ViewBindings.findChildViewById(rootView, R.id.newUseButtonCheckbox);
                            if (newUseButtonCheckbox != null) {
                                id = R.id.saveButton;
                                Button saveButton = ViewBindings.findChildViewById(rootView, R.id.saveButton);
                                if (saveButton != null) {
                                    id = R.id.useEmailCheckbox;
                                    CheckBox useEmailCheckbox = ViewBindings.findChildViewById(rootView, R.id.useEmailCheckbox);
                                    if (useEmailCheckbox != null) {
                                        id = R.id.useSmsCheckbox;
                                        CheckBox useSmsCheckbox = ViewBindings.findChildViewById(rootView, R.id.useSmsCheckbox);
                                        if (useSmsCheckbox != null) {
                                            id = R.id.useWhatsappCheckbox;
                                            CheckBox useWhatsappCheckbox = ViewBindings.findChildViewById(rootView, R.id.useWhatsappCheckbox);
                                            if (useWhatsappCheckbox != null) {
                                                id = R.id.whoAreYouEditText;
                                                EditText whoAreYouEditText = ViewBindings.findChildViewById(rootView, R.id.whoAreYouEditText);
                                                if (whoAreYouEditText != null) {
                                                    return new ActivitySettingsBinding((ScrollView) rootView, emergencyEmailEditText, emergencyPhoneEditText, mailEditText, messageCoordinatesEditText, messageHelpEditText, newUseButtonCheckbox, saveButton, useEmailCheckbox, useSmsCheckbox, useWhatsappCheckbox, whoAreYouEditText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its package:type/name form, so the
        // NullPointerException message reads Missing required view with ID: followed by that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
