/*
 * Wraps the main layout's view tree in an object that exposes its text view and three image
 * buttons as typed final fields. Callers get an instance from inflate, which inflates the layout
 * and passes the result to bind, or from bind directly on an existing tree. bind looks up every
 * required child and throws, naming the first absent one.
 */
package com.talraro.aiuto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talraro.aiuto.R;

public final class ActivityMainBinding implements ViewBinding {
    public final TextView dataTextView;
    public final ImageButton helpButton;
    /**
     * bind casts the view it is given to ConstraintLayout, so the layout's top element must be of
     * that type.
     */
    private final ConstraintLayout rootView;
    public final ImageButton smsButton;
    public final ImageButton whatsButton;

    private ActivityMainBinding(ConstraintLayout rootView, TextView dataTextView, ImageButton helpButton, ImageButton smsButton, ImageButton whatsButton) {
        this.rootView = rootView;
        this.dataTextView = dataTextView;
        this.helpButton = helpButton;
        this.smsButton = smsButton;
        this.whatsButton = whatsButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false makes inflate return the layout's own root rather than the parent,
        // which the cast in bind needs; attaching is done separately, and passing true with a null
        // parent throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id is set to each view's ID before that view is looked up, so when a lookup fails the
        // exception below names it; with helpButton absent, for example, id is R.id.helpButton
        // when the checks stop.
        int id = R.id.dataTextView;
        TextView dataTextView = ViewBindings.findChildViewById(rootView, R.id.dataTextView);
        if (dataTextView != null) {
            id = R.id.helpButton;
            ImageButton helpButton = ViewBindings.findChildViewById(rootView, R.id.helpButton);
            if (helpButton != null) {
                id = R.id.smsButton;
                ImageButton smsButton = ViewBindings.findChildViewById(rootView, R.id.smsButton);
                if (smsButton != null) {
                    id = R.id.whatsButton;
                    ImageButton whatsButton = ViewBindings.findChildViewById(rootView, R.id.whatsButton);
                    if (whatsButton != null) {
                        return new ActivityMainBinding((ConstraintLayout) rootView, dataTextView, helpButton, smsButton, whatsButton);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
