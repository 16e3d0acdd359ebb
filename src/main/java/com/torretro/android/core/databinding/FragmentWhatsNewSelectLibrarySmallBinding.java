/*
 * Binds the views of the fragment_whats_new_select_library_small layout to typed fields, so
 * callers can use them without their own findViewById lookups. Callers either call inflate, which
 * builds the layout from its resource and passes the new tree to bind, or call bind directly on a
 * tree that already exists. bind looks up each of the eleven child views by id and builds the
 * object only once all of them are found, so every public field holds a non-null view. An instance
 * holds only these references and the root; it keeps no other state.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentWhatsNewSelectLibrarySmallBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot; bind casts the given root to ConstraintLayout,
     * so a layout with any other root type fails there with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView fragmentNewSelectLibraryAutomaticallyUpdate;

    @NonNull
    public final ImageView fragmentNewSelectLibraryBack;

    @NonNull
    public final View fragmentNewSelectLibraryBottomLine;

    @NonNull
    public final ImageView fragmentNewSelectLibraryCloudPic;

    @NonNull
    public final RadioButton fragmentNewSelectLibraryDownloadAll;

    @NonNull
    public final Button fragmentNewSelectLibraryGetStarted;

    @NonNull
    public final RadioButton fragmentNewSelectLibraryIWill;

    @NonNull
    public final TextView fragmentNewSelectLibraryOneLastThing;

    @NonNull
    public final TextView fragmentNewSelectLibraryPleaseChooseSync;

    @NonNull
    public final RadioGroup fragmentNewSelectLibraryRadioGroup;

    @NonNull
    public final TextView fragmentNewSelectLibraryWeHaveRemoved;

    /**
     * Private so that bind is the only way to build an instance. That is what makes the non-null
     * fields hold: bind calls this only after every lookup has succeeded.
     */
    private FragmentWhatsNewSelectLibrarySmallBinding(@NonNull ConstraintLayout rootView,
                                                      @NonNull TextView fragmentNewSelectLibraryAutomaticallyUpdate,
                                                      @NonNull ImageView fragmentNewSelectLibraryBack,
                                                      @NonNull View fragmentNewSelectLibraryBottomLine,
                                                      @NonNull ImageView fragmentNewSelectLibraryCloudPic,
                                                      @NonNull RadioButton fragmentNewSelectLibraryDownloadAll,
                                                      @NonNull Button fragmentNewSelectLibraryGetStarted,
                                                      @NonNull RadioButton fragmentNewSelectLibraryIWill,
                                                      @NonNull TextView fragmentNewSelectLibraryOneLastThing,
                                                      @NonNull TextView fragmentNewSelectLibraryPleaseChooseSync,
                                                      @NonNull RadioGroup fragmentNewSelectLibraryRadioGroup,
                                                      @NonNull TextView fragmentNewSelectLibraryWeHaveRemoved) {
        this.rootView = rootView;
        this.fragmentNewSelectLibraryAutomaticallyUpdate = fragmentNewSelectLibraryAutomaticallyUpdate;
        this.fragmentNewSelectLibraryBack = fragmentNewSelectLibraryBack;
        this.fragmentNewSelectLibraryBottomLine = fragmentNewSelectLibraryBottomLine;
        this.fragmentNewSelectLibraryCloudPic = fragmentNewSelectLibraryCloudPic;
        this.fragmentNewSelectLibraryDownloadAll = fragmentNewSelectLibraryDownloadAll;
        this.fragmentNewSelectLibraryGetStarted = fragmentNewSelectLibraryGetStarted;
        this.fragmentNewSelectLibraryIWill = fragmentNewSelectLibraryIWill;
        this.fragmentNewSelectLibraryOneLastThing = fragmentNewSelectLibraryOneLastThing;
        this.fragmentNewSelectLibraryPleaseChooseSync = fragmentNewSelectLibraryPleaseChooseSync;
        this.fragmentNewSelectLibraryRadioGroup = fragmentNewSelectLibraryRadioGroup;
        this.fragmentNewSelectLibraryWeHaveRemoved = fragmentNewSelectLibraryWeHaveRemoved;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers can use
     * constraint-layout methods on the root without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attaching. With no parent, the root gets no
     * layout params from a container until something adds it to one.
     */
    @NonNull
    public static FragmentWhatsNewSelectLibrarySmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWhatsNewSelectLibrarySmallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed, but attachToRoot is always false, so the parent is used only to
        // build fitting layout params for the root. If the inflater attached the view, it would
        // return the parent instead of the layout's own root, and bind would get the wrong tree.
        View root = inflater.inflate(R.layout.fragment_whats_new_select_library_small, parent, false);
        // When attachToParent is true, parent must be non-null, or addView fails with a
        // NullPointerException; when it is false, a null parent is fine.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree built from this layout, not only one made by inflate. Children are looked
     * up in a fixed order and the first missing one ends the search, so only one failure is
     * reported even when several views are absent.
     */
    @NonNull
    public static FragmentWhatsNewSelectLibrarySmallBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that was not found.
        int id;
        missingId: {
            // id is set before each lookup, so after a break it still holds the id that failed.
            // For example, if both back and cloud_pic were missing, id stops at
            // fragment_new_select_library_back, because that lookup comes second, right after
            // automatically_update.
            id = R.id.fragment_new_select_library_automatically_update;
            TextView fragmentNewSelectLibraryAutomaticallyUpdate = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryAutomaticallyUpdate == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_back;
            ImageView fragmentNewSelectLibraryBack = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryBack == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_bottom_line;
            View fragmentNewSelectLibraryBottomLine = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryBottomLine == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_cloud_pic;
            ImageView fragmentNewSelectLibraryCloudPic = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryCloudPic == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_download_all;
            RadioButton fragmentNewSelectLibraryDownloadAll = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryDownloadAll == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_get_started;
            Button fragmentNewSelectLibraryGetStarted = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryGetStarted == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_i_will;
            RadioButton fragmentNewSelectLibraryIWill = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryIWill == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_one_last_thing;
            TextView fragmentNewSelectLibraryOneLastThing = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryOneLastThing == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_please_choose_sync;
            TextView fragmentNewSelectLibraryPleaseChooseSync = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryPleaseChooseSync == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_radio_group;
            RadioGroup fragmentNewSelectLibraryRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryRadioGroup == null) {
                break missingId;
            }

            id = R.id.fragment_new_select_library_we_have_removed;
            TextView fragmentNewSelectLibraryWeHaveRemoved = ViewBindings.findChildViewById(rootView, id);
            if (fragmentNewSelectLibraryWeHaveRemoved == null) {
                break missingId;
            }

            // Reached only when all eleven lookups found a view. The cast to ConstraintLayout
            // comes after the lookups, so a wrong root type surfaces here and not as a missing-id
            // error.
            return new FragmentWhatsNewSelectLibrarySmallBinding((ConstraintLayout) rootView,
                    fragmentNewSelectLibraryAutomaticallyUpdate, fragmentNewSelectLibraryBack,
                    fragmentNewSelectLibraryBottomLine, fragmentNewSelectLibraryCloudPic,
                    fragmentNewSelectLibraryDownloadAll, fragmentNewSelectLibraryGetStarted,
                    fragmentNewSelectLibraryIWill, fragmentNewSelectLibraryOneLastThing,
                    fragmentNewSelectLibraryPleaseChooseSync, fragmentNewSelectLibraryRadioGroup,
                    fragmentNewSelectLibraryWeHaveRemoved);
        }
        // Turns the numeric id into its full resource name in package:type/entry form, so the
        // message names the view that was missing rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that lacks a required view fails here, at bind time, instead of later when some
        // caller touches a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
