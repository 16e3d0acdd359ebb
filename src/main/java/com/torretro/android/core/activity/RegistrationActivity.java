/*
 * Runs the registration flow: a fresh start puts the intro fragment into RegistrationContent, and
 * Back is swallowed while the fragment tagged "TAG_FRAGMENT" is a registration form.
 */
package com.torretro.android.core.activity;

import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torretro.android.core.R;
import com.torretro.android.core.fragment.RegistrationFormFragment;
import com.torretro.android.core.fragment.RegistrationIntroFragment;

public class RegistrationActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        // Back does nothing while the form is shown; any other fragment gets the default
        // behaviour.
        if (this.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT") instanceof RegistrationFormFragment) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.registration_main);
        // On recreation the fragment manager restores the shown fragment, so the intro is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            RegistrationIntroFragment fragment = new RegistrationIntroFragment();
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.RegistrationContent, fragment);
            ft.commit();
        }
        if (!Debug.isDebuggerConnected()) {
            Answers.getInstance().logCustom(new CustomEvent("Screen Views").putCustomAttribute("Screen", "Registration"));
        }
    }
}
