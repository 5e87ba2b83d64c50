/*
 * Gives typed access to the help widget layout's countdown text and help button, built from a
 * fresh inflation or from an existing view tree. Every path ends in bind, which requires both
 * children and otherwise throws with the missing view's resource name.
 */
package com.talraro.aiuto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talraro.aiuto.R;

public final class WidgetHelpBinding implements ViewBinding {
    /**
     * bind casts the root it receives to FrameLayout, so this layout's top element must be one.
     */
    private final FrameLayout rootView;
    public final TextView widgetCountdownText;
    public final ImageButton widgetHelpButton;

    private WidgetHelpBinding(FrameLayout rootView, TextView widgetCountdownText, ImageButton widgetHelpButton) {
        this.rootView = rootView;
        this.widgetCountdownText = widgetCountdownText;
        this.widgetHelpButton = widgetHelpButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static WidgetHelpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetHelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root rather than parent; attaching
        // is then done explicitly and requires a non-null parent.
        View root = inflater.inflate(R.layout.widget_help, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetHelpBinding bind(View rootView) {
        // The countdown text is looked up first, so when both views are missing the message names
        // it.
        int id = R.id.widgetCountdownText;
        TextView widgetCountdownText = ViewBindings.findChildViewById(rootView, R.id.widgetCountdownText);
        if (widgetCountdownText != null) {
            id = R.id.widgetHelpButton;
            ImageButton widgetHelpButton = ViewBindings.findChildViewById(rootView, R.id.widgetHelpButton);
            if (widgetHelpButton != null) {
                return new WidgetHelpBinding((FrameLayout) rootView, widgetCountdownText, widgetHelpButton);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
