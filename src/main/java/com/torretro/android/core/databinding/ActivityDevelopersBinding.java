/*
 * Finds the views of the activity_developers layout and keeps each in a typed final field, so
 * callers reach every widget without doing their own lookups. Both inflate methods inflate that
 * layout and pass its root to bind, and bind can also be called directly on a root that is already
 * inflated. bind looks up 37 child ids one by one in a fixed order and records each id before its
 * lookup. It throws on the first id that is absent. The root itself must be a DrawerLayout, and
 * getRoot and the drawerLayout field both return that root object.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

/**
 * Every field is final and is set once in the private constructor. The only ways to get an
 * instance are bind and the two inflate methods, and both inflate methods end in bind.
 */
public final class ActivityDevelopersBinding implements ViewBinding {
  /**
   * This is the inflated root that getRoot returns. It is the same object that drawerLayout holds,
   * because bind passes rootView for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu developersHeading;

  @NonNull
  public final TextView downloadErrorTitle;

  @NonNull
  public final TextView downloadErrorTv;

  /**
   * No lookup fills this field. bind casts the root view itself, so it always equals getRoot() and
   * is never a child found by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView expiresOnTv;

  @NonNull
  public final TextView lastSilentCallStatusTv;

  @NonNull
  public final TextView lastSilentCallTitle;

  @NonNull
  public final TextView mcdFeatureOverrideText;

  @NonNull
  public final Spinner mcdSpinner;

  @NonNull
  public final TextView msalErrorTv;

  @NonNull
  public final TextView prodlist;

  @NonNull
  public final TextView prodlistErrorTitle;

  @NonNull
  public final TextView prodlistErrorTv;

  @NonNull
  public final RecyclerView recyclerViewDownloadedModules;

  @NonNull
  public final View separator6;

  @NonNull
  public final View separatorView;

  @NonNull
  public final Button setSyncButton;

  @NonNull
  public final TextView silentCallTimeTv;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final TextView ssoSectionTitle;

  @NonNull
  public final EditText syncIntervalOverrideNumber;

  @NonNull
  public final TextView syncIntervalOverrideText;

  @NonNull
  public final TextView syncOverrideDescription;

  @NonNull
  public final TextView textViewCouchbasePOC;

  @NonNull
  public final TextView textViewDecrementTrisselsVersion;

  @NonNull
  public final TextView textViewDeviceIdentifierTitle;

  @NonNull
  public final TextView textViewDeviceIdentifierValue;

  @NonNull
  public final TextView textViewDownloadedModules;

  @NonNull
  public final TextView textViewForceContentUpdateNow;

  @NonNull
  public final TextView textViewForceCrash;

  @NonNull
  public final TextView textViewReplicationProgress;

  @NonNull
  public final TextView textViewReplicationStatus;

  @NonNull
  public final TextView textViewSetTestSyncInFiveSeconds;

  @NonNull
  public final TextView textViewUserFeatures;

  @NonNull
  public final TextView tokenDatasets;

  @NonNull
  public final TextView tokenExpiration;

  @NonNull
  public final Button tokenExpire;

  @NonNull
  public final LinearLayout tokenView;

  /**
   * Takes the root first, then one argument per public field in field order. bind is the only
   * caller, and it returns before reaching this call if any lookup fails, so none of these
   * arguments arrive null from it.
   */
  private ActivityDevelopersBinding(@NonNull DrawerLayout rootView,
      @NonNull AppContextualMenu developersHeading, @NonNull TextView downloadErrorTitle,
      @NonNull TextView downloadErrorTv, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView expiresOnTv, @NonNull TextView lastSilentCallStatusTv,
      @NonNull TextView lastSilentCallTitle, @NonNull TextView mcdFeatureOverrideText,
      @NonNull Spinner mcdSpinner, @NonNull TextView msalErrorTv, @NonNull TextView prodlist,
      @NonNull TextView prodlistErrorTitle, @NonNull TextView prodlistErrorTv,
      @NonNull RecyclerView recyclerViewDownloadedModules, @NonNull View separator6,
      @NonNull View separatorView, @NonNull Button setSyncButton, @NonNull TextView silentCallTimeTv,
      @NonNull Spinner spinner, @NonNull TextView ssoSectionTitle,
      @NonNull EditText syncIntervalOverrideNumber, @NonNull TextView syncIntervalOverrideText,
      @NonNull TextView syncOverrideDescription, @NonNull TextView textViewCouchbasePOC,
      @NonNull TextView textViewDecrementTrisselsVersion,
      @NonNull TextView textViewDeviceIdentifierTitle,
      @NonNull TextView textViewDeviceIdentifierValue,
      @NonNull TextView textViewDownloadedModules, @NonNull TextView textViewForceContentUpdateNow,
      @NonNull TextView textViewForceCrash, @NonNull TextView textViewReplicationProgress,
      @NonNull TextView textViewReplicationStatus,
      @NonNull TextView textViewSetTestSyncInFiveSeconds, @NonNull TextView textViewUserFeatures,
      @NonNull TextView tokenDatasets, @NonNull TextView tokenExpiration,
      @NonNull Button tokenExpire, @NonNull LinearLayout tokenView) {
    this.rootView = rootView;
    this.developersHeading = developersHeading;
    this.downloadErrorTitle = downloadErrorTitle;
    this.downloadErrorTv = downloadErrorTv;
    this.drawerLayout = drawerLayout;
    this.expiresOnTv = expiresOnTv;
    this.lastSilentCallStatusTv = lastSilentCallStatusTv;
    this.lastSilentCallTitle = lastSilentCallTitle;
    this.mcdFeatureOverrideText = mcdFeatureOverrideText;
    this.mcdSpinner = mcdSpinner;
    this.msalErrorTv = msalErrorTv;
    this.prodlist = prodlist;
    this.prodlistErrorTitle = prodlistErrorTitle;
    this.prodlistErrorTv = prodlistErrorTv;
    this.recyclerViewDownloadedModules = recyclerViewDownloadedModules;
    this.separator6 = separator6;
    this.separatorView = separatorView;
    this.setSyncButton = setSyncButton;
    this.silentCallTimeTv = silentCallTimeTv;
    this.spinner = spinner;
    this.ssoSectionTitle = ssoSectionTitle;
    this.syncIntervalOverrideNumber = syncIntervalOverrideNumber;
    this.syncIntervalOverrideText = syncIntervalOverrideText;
    this.syncOverrideDescription = syncOverrideDescription;
    this.textViewCouchbasePOC = textViewCouchbasePOC;
    this.textViewDecrementTrisselsVersion = textViewDecrementTrisselsVersion;
    this.textViewDeviceIdentifierTitle = textViewDeviceIdentifierTitle;
    this.textViewDeviceIdentifierValue = textViewDeviceIdentifierValue;
    this.textViewDownloadedModules = textViewDownloadedModules;
    this.textViewForceContentUpdateNow = textViewForceContentUpdateNow;
    this.textViewForceCrash = textViewForceCrash;
    this.textViewReplicationProgress = textViewReplicationProgress;
    this.textViewReplicationStatus = textViewReplicationStatus;
    this.textViewSetTestSyncInFiveSeconds = textViewSetTestSyncInFiveSeconds;
    this.textViewUserFeatures = textViewUserFeatures;
    this.tokenDatasets = tokenDatasets;
    this.tokenExpiration = tokenExpiration;
    this.tokenExpire = tokenExpire;
    this.tokenView = tokenView;
  }

  /**
   * Narrows the ViewBinding return type to DrawerLayout, which Java allows as a covariant
   * override, so callers need no cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a tree that is not attached to anything. With a null parent, the inflater has no
   * container from which to generate layout params for the root.
   */
  @NonNull
  public static ActivityDevelopersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the code then calls parent.addView on
   * it.
   */
  @NonNull
  public static ActivityDevelopersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToRoot were true, inflate would return parent instead of the new root, and bind
    // would search the wrong view. Passing parent with false still lets the inflater give the root
    // the parent's layout params.
    View root = inflater.inflate(R.layout.activity_developers, parent, false);
    // The order is inflate, then add, then bind. So when attachToParent is true and a required
    // view is missing, the exception is thrown after the root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree carries the required ids, not only one built by inflate. The
   * root must be a DrawerLayout, or the cast below throws ClassCastException.
   */
  @NonNull
  public static ActivityDevelopersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every failure a single exit. Each lookup that yields null breaks out
    // to the code after the block, and only a run in which all 37 lookups succeed reaches the
    // return inside it.
    missingId: {
      // id is written before each lookup and never after it, so at a break it still holds the id
      // that failed. The message after the block depends on this ordering.
      id = R.id.developers_heading;
      // The generic lookup result is cast to the local variable's type on assignment. A view with
      // this id but another class fails with ClassCastException rather than breaking out.
      AppContextualMenu developersHeading = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view under rootView carries this id, and the method will end in the
      // exception after the block.
      if (developersHeading == null) {
        break missingId;
      }

      id = R.id.downloadErrorTitle;
      TextView downloadErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (downloadErrorTitle == null) {
        break missingId;
      }

      id = R.id.downloadErrorTv;
      TextView downloadErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadErrorTv == null) {
        break missingId;
      }

      // The cast runs here, after three lookups. A wrong-typed root that is also missing
      // developers_heading therefore reports the missing id, not a ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.expiresOnTv;
      TextView expiresOnTv = ViewBindings.findChildViewById(rootView, id);
      if (expiresOnTv == null) {
        break missingId;
      }

      id = R.id.lastSilentCallStatusTv;
      TextView lastSilentCallStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (lastSilentCallStatusTv == null) {
        break missingId;
      }

      id = R.id.lastSilentCallTitle;
      TextView lastSilentCallTitle = ViewBindings.findChildViewById(rootView, id);
      if (lastSilentCallTitle == null) {
        break missingId;
      }

      id = R.id.mcd_feature_override_text;
      TextView mcdFeatureOverrideText = ViewBindings.findChildViewById(rootView, id);
      if (mcdFeatureOverrideText == null) {
        break missingId;
      }

      id = R.id.mcd_spinner;
      Spinner mcdSpinner = ViewBindings.findChildViewById(rootView, id);
      if (mcdSpinner == null) {
        break missingId;
      }

      id = R.id.msalErrorTv;
      TextView msalErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (msalErrorTv == null) {
        break missingId;
      }

      id = R.id.prodlist;
      TextView prodlist = ViewBindings.findChildViewById(rootView, id);
      if (prodlist == null) {
        break missingId;
      }

      id = R.id.prodlistErrorTitle;
      TextView prodlistErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (prodlistErrorTitle == null) {
        break missingId;
      }

      id = R.id.prodlistErrorTv;
      TextView prodlistErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (prodlistErrorTv == null) {
        break missingId;
      }

      id = R.id.recyclerViewDownloadedModules;
      RecyclerView recyclerViewDownloadedModules = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDownloadedModules == null) {
        break missingId;
      }

      // separator6 and separatorView are typed as plain View, so a view of any class with these
      // ids passes the lookup.
      id = R.id.separator6;
      View separator6 = ViewBindings.findChildViewById(rootView, id);
      if (separator6 == null) {
        break missingId;
      }

      id = R.id.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      // set_sync_button and token_expire are the two lookups typed as Button. Changing either
      // widget's class in the layout means changing its declaration here, its field and its
      // constructor parameter.
      id = R.id.set_sync_button;
      Button setSyncButton = ViewBindings.findChildViewById(rootView, id);
      if (setSyncButton == null) {
        break missingId;
      }

      id = R.id.silentCallTimeTv;
      TextView silentCallTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (silentCallTimeTv == null) {
        break missingId;
      }

      // Worked case: if the layout lacks spinner, the 17 lookups above it succeed, id holds
      // R.id.spinner when this check breaks, and the thrown message names that id's resource.
      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.ssoSectionTitle;
      TextView ssoSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (ssoSectionTitle == null) {
        break missingId;
      }

      // Declared as EditText, so a plain TextView carrying this id would fail the cast, even
      // though the neighbouring sync text views accept TextView.
      id = R.id.sync_interval_override_number;
      EditText syncIntervalOverrideNumber = ViewBindings.findChildViewById(rootView, id);
      if (syncIntervalOverrideNumber == null) {
        break missingId;
      }

      id = R.id.sync_interval_override_text;
      TextView syncIntervalOverrideText = ViewBindings.findChildViewById(rootView, id);
      if (syncIntervalOverrideText == null) {
        break missingId;
      }

      id = R.id.sync_override_description;
      TextView syncOverrideDescription = ViewBindings.findChildViewById(rootView, id);
      if (syncOverrideDescription == null) {
        break missingId;
      }

      id = R.id.textViewCouchbasePOC;
      TextView textViewCouchbasePOC = ViewBindings.findChildViewById(rootView, id);
      if (textViewCouchbasePOC == null) {
        break missingId;
      }

      id = R.id.textViewDecrementTrisselsVersion;
      TextView textViewDecrementTrisselsVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewDecrementTrisselsVersion == null) {
        break missingId;
      }

      id = R.id.textViewDeviceIdentifierTitle;
      TextView textViewDeviceIdentifierTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeviceIdentifierTitle == null) {
        break missingId;
      }

      id = R.id.textViewDeviceIdentifierValue;
      TextView textViewDeviceIdentifierValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeviceIdentifierValue == null) {
        break missingId;
      }

      id = R.id.textViewDownloadedModules;
      TextView textViewDownloadedModules = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownloadedModules == null) {
        break missingId;
      }

      id = R.id.textViewForceContentUpdateNow;
      TextView textViewForceContentUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (textViewForceContentUpdateNow == null) {
        break missingId;
      }

      id = R.id.textViewForceCrash;
      TextView textViewForceCrash = ViewBindings.findChildViewById(rootView, id);
      if (textViewForceCrash == null) {
        break missingId;
      }

      id = R.id.textViewReplicationProgress;
      TextView textViewReplicationProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewReplicationProgress == null) {
        break missingId;
      }

      id = R.id.textViewReplicationStatus;
      TextView textViewReplicationStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewReplicationStatus == null) {
        break missingId;
      }

      id = R.id.textViewSetTestSyncInFiveSeconds;
      TextView textViewSetTestSyncInFiveSeconds = ViewBindings.findChildViewById(rootView, id);
      if (textViewSetTestSyncInFiveSeconds == null) {
        break missingId;
      }

      id = R.id.textViewUserFeatures;
      TextView textViewUserFeatures = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserFeatures == null) {
        break missingId;
      }

      id = R.id.token_datasets;
      TextView tokenDatasets = ViewBindings.findChildViewById(rootView, id);
      if (tokenDatasets == null) {
        break missingId;
      }

      id = R.id.token_expiration;
      TextView tokenExpiration = ViewBindings.findChildViewById(rootView, id);
      if (tokenExpiration == null) {
        break missingId;
      }

      id = R.id.token_expire;
      Button tokenExpire = ViewBindings.findChildViewById(rootView, id);
      if (tokenExpire == null) {
        break missingId;
      }

      // tokenView is the last lookup. Passing this check means all 37 children were found.
      id = R.id.tokenView;
      LinearLayout tokenView = ViewBindings.findChildViewById(rootView, id);
      if (tokenView == null) {
        break missingId;
      }

      // The root is cast again and passed both as rootView and, through drawerLayout, as the
      // drawerLayout field. Arguments follow the constructor's parameter order, so adding a view
      // means inserting a parameter at the matching position in both places.
      return new ActivityDevelopersBinding((DrawerLayout) rootView, developersHeading,
          downloadErrorTitle, downloadErrorTv, drawerLayout, expiresOnTv, lastSilentCallStatusTv,
          lastSilentCallTitle, mcdFeatureOverrideText, mcdSpinner, msalErrorTv, prodlist,
          prodlistErrorTitle, prodlistErrorTv, recyclerViewDownloadedModules, separator6,
          separatorView, setSyncButton, silentCallTimeTv, spinner, ssoSectionTitle,
          syncIntervalOverrideNumber, syncIntervalOverrideText, syncOverrideDescription,
          textViewCouchbasePOC, textViewDecrementTrisselsVersion, textViewDeviceIdentifierTitle,
          textViewDeviceIdentifierValue, textViewDownloadedModules, textViewForceContentUpdateNow,
          textViewForceCrash, textViewReplicationProgress, textViewReplicationStatus,
          textViewSetTestSyncInFiveSeconds, textViewUserFeatures, tokenDatasets, tokenExpiration,
          tokenExpire, tokenView);
    }
    // Reached only through a break. getResourceName turns the remembered numeric id into a
    // package:type/entry name, such as one ending in id/spinner, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " followed by that name. No binding is
    // returned on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
