/*
 * Binds the registration layout's email field and register button to typed fields, either by
 * inflating the layout or by wrapping an existing view tree. Both paths end in bind, which refuses
 * to build the object when either child is missing.
 */
package com.talraro.aiuto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talraro.aiuto.R;

public final class ActivityRegistrationBinding implements ViewBinding {
    public final EditText mailEditText;
    public final Button registerButton;
    /**
     * bind casts the root view to LinearLayout, so a layout whose top element is another type
     * raises ClassCastException.
     */
    private final LinearLayout rootView;

    private ActivityRegistrationBinding(LinearLayout rootView, EditText mailEditText, Button registerButton) {
        this.rootView = rootView;
        this.mailEditText = mailEditText;
        this.registerButton = registerButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityRegistrationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityRegistrationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root; a true attachToParent then
        // adds it to parent, which must not be null.
        View root = inflater.inflate(R.layout.activity_registration, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityRegistrationBinding bind(View rootView) {
        // mailEditText is checked before registerButton, and id follows each check, so if both are
        // absent the message names mailEditText.
        int id = R.id.mailEditText;
        EditText mailEditText = ViewBindings.findChildViewById(rootView, R.id.mailEditText);
        if (mailEditText != null) {
            id = R.id.registerButton;
            Button registerButton = ViewBindings.findChildViewById(rootView, R.id.registerButton);
            if (registerButton != null) {
                return new ActivityRegistrationBinding((LinearLayout) rootView, mailEditText, registerButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
