/*
 * Binds six child views of new_branding_welcome_fragment to typed fields: a button, two images,
 * two text views and a plain view. inflate creates the layout from its resource and hands the root
 * to bind; bind can also be called on a tree inflated elsewhere. Every field is set only after all
 * six lookups succeed, so none of them is null in a built instance.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class NewBrandingWelcomeFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button gotItBtn;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final TextView title;

    /**
     * Typed as plain View, so callers get no widget-specific methods, and any view class carrying
     * this id satisfies the lookup.
     */
    @NonNull
    public final View view;

    private NewBrandingWelcomeFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button gotItBtn, @NonNull ImageView imageView, @NonNull ImageView imageView2,
            @NonNull TextView textView6, @NonNull TextView title, @NonNull View view) {
        this.rootView = rootView;
        this.gotItBtn = gotItBtn;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.textView6 = textView6;
        this.title = title;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewBrandingWelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NewBrandingWelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned root is the layout's own ConstraintLayout.
        // Attaching through the inflater would return the parent and break the cast in bind.
        View root = inflater.inflate(R.layout.new_branding_welcome_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewBrandingWelcomeFragmentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that was not found.
        int id;
        missingId: {
            // Lookups run in field order, and the first id that finds nothing is the one left in
            // id. For example, a layout lacking imageView2 reports imageView2, even if view were
            // also absent, because view is checked later.
            id = R.id.gotItBtn;
            Button gotItBtn = ViewBindings.findChildViewById(rootView, id);
            if (gotItBtn == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.textView6;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            return new NewBrandingWelcomeFragmentBinding((ConstraintLayout) rootView, gotItBtn,
                    imageView, imageView2, textView6, title, view);
        }
        // Only reached through a break, with id holding the first missing view; getResourceName
        // turns it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
