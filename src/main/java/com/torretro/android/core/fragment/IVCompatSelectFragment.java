/*
 * A dialog lets the user pick which IV-compatibility database to use, saves the choice in the
 * default shared preferences and reports it to the hosting activity. onAttach must bind the
 * activity as the listener before the radio group's handler can call it. The stored
 * "ivcompatDBChosenFlag" sets how strict the dialog is: until a first choice is made, touching
 * outside does not cancel it and back closes the whole activity.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;

public class IVCompatSelectFragment extends DialogFragment {

        private OnIVCDatabaseChangeListener dbchange;

        public IVCompatSelectFragment() {

        }

        public static IVCompatSelectFragment newInstance() {
            return new IVCompatSelectFragment();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // The host activity must implement the listener; any other host fails at attach
                // time with a ClassCastException naming the activity.
                dbchange = (OnIVCDatabaseChangeListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnIVCDatabaseChangeListener");
            }
        }


        public interface OnIVCDatabaseChangeListener {
            public void onIVCDatabaseChanged(int ivcid);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
            final int ivcDatabaseId = ((LexiApplication)getActivity().getApplication()).getAccountManager().getIVCDatabase().getProductId();
            final boolean ivcompatDBChosen = preferences.getBoolean("ivcompatDBChosenFlag",false);

            View v = inflater.inflate(R.layout.ivcompatdb_select_dialog, container, false);
            RadioGroup radio_group = (RadioGroup) v.findViewById(R.id.ivcompat_radio_group);
            TextView onetime = (TextView) v.findViewById(R.id.ivcompat_db_choice_onetime_helper);
            // Preselects the button matching the current database id; an id equal to neither 200
            // nor 1504 leaves no button checked.
            if(ivcompatDBChosen){
                if (ivcDatabaseId == 200)
                    radio_group.check(R.id.ivcompat_radio_group_king);
                else if (ivcDatabaseId == 1504)
                    radio_group.check(R.id.ivcompat_radio_group_trissel);
                getDialog().setCanceledOnTouchOutside(true);
                onetime.setVisibility(View.GONE);
            } else{
                getDialog().setCanceledOnTouchOutside(false);
                onetime.setVisibility(View.VISIBLE);
            }
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Leaving with back before a database was ever chosen closes the activity
                    if (!ivcompatDBChosen && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().finish();
                    }
                    // Returning true consumes every key event, so back never takes its default
                    // cancel action, even after a database has been chosen.
                    return true;
                }
            });
            radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Starts from the current id, so a checked id matching neither button re-saves
                    // the existing database; checking the king button stores 200.
                    int ivcomp_dbKey = ivcDatabaseId;
                    if (checkedId == R.id.ivcompat_radio_group_king) {
                        ivcomp_dbKey = 200;
                    }
                    if (checkedId == R.id.ivcompat_radio_group_trissel) {
                        ivcomp_dbKey = 1504;
                    }

                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("ivcompatDatabase", ivcomp_dbKey);
                    // The flag is written only on the first choice, which makes later openings of
                    // the dialog cancelable by touching outside.
                    if(!ivcompatDBChosen)
                        editor.putBoolean("ivcompatDBChosenFlag",true);
                    editor.apply();

                    // The activity is told about the new id after the preference write is queued,
                    // and the dialog closes only after the listener returns.
                    dbchange.onIVCDatabaseChanged(ivcomp_dbKey);
                    dismiss();
                }
            });


            getDialog().setTitle(getResources().getString(R.string.ivcompat_db_info));

            return v;
        }

}
