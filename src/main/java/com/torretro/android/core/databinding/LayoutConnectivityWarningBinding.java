/*
 * Binds the two text views of layout_connectivity_warning to typed fields. Callers get an instance
 * either from inflate, which creates the layout and passes it to bind, or from bind on an existing
 * tree. bind requires both views and throws, naming the first missing id, if either is absent, so
 * both public fields are always non-null.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LayoutConnectivityWarningBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView connectivityWarningText;

    @NonNull
    public final TextView connectivityeWarningTitle;

    private LayoutConnectivityWarningBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView connectivityWarningText, @NonNull TextView connectivityeWarningTitle) {
        this.rootView = rootView;
        this.connectivityWarningText = connectivityWarningText;
        this.connectivityeWarningTitle = connectivityeWarningTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutConnectivityWarningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutConnectivityWarningBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind receives the layout's root and not the parent. The
        // parent only supplies layout params and is added to by hand when attachToParent is true,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_connectivity_warning, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutConnectivityWarningBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that was not found.
        int id;
        missingId: {
            id = R.id.connectivityWarningText;
            TextView connectivityWarningText = ViewBindings.findChildViewById(rootView, id);
            if (connectivityWarningText == null) {
                break missingId;
            }

            // Checked after the text view, so if both views are missing the exception names
            // connectivityWarningText.
            id = R.id.connectivityeWarningTitle;
            TextView connectivityeWarningTitle = ViewBindings.findChildViewById(rootView, id);
            if (connectivityeWarningTitle == null) {
                break missingId;
            }

            return new LayoutConnectivityWarningBinding((ConstraintLayout) rootView,
                    connectivityWarningText, connectivityeWarningTitle);
        }
        // Only reached through a break. The cast to ConstraintLayout above runs only once both
        // views are found, so a missing view is reported before the root type is checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
