package com.ce.view.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.view.R;

/**
 * Static helpers that show a short or long toast using the toast_layout view. Each one skips a
 * finishing Activity and swallows IllegalArgumentException from show().
 */
public class ToastUtility {
    //Show toast at the top of the screen
    public static final void showShortTopToast(Context mCon, int message){
        //The Activity is finishing, so don't show the toast
        if(mCon != null && mCon instanceof Activity) {
            Activity activity = (Activity) mCon;
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        Toast toast = new Toast(mCon);
        LayoutInflater inflater = LayoutInflater.from(mCon);
        // Inflated with no parent, so setView below is what attaches it to the toast.
        View toast_layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textview = (TextView)toast_layout.findViewById(R.id.toast_message);
        // message is a string resource id here, so it must name an existing string resource.
        textview.setText(message);
        // Top gravity with y 250 places the toast 250 pixels below the top edge.
        toast.setGravity(Gravity.TOP, 0, 250);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_layout);

        // since toast seems to disappear when the activity ends and a 
        // IllegalArgumentException is thrown I catch it here.
        try {
            toast.show();
        } catch (IllegalArgumentException e) {
            Log.d("ToastUtility", "Can't show toast, activity ending.");
        }
    }

    public static final void showShortCenterToast(Context mCon, String message){
        //The Activity is finishing, so don't show the toast
        if(mCon != null && mCon instanceof Activity) {
            Activity activity = (Activity) mCon;
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        Toast toast = new Toast(mCon);
        LayoutInflater inflater = LayoutInflater.from(mCon);
        View toast_layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textview = (TextView)toast_layout.findViewById(R.id.toast_message);
        textview.setText(message);
        
        // Center gravity with y -100 lifts the toast 100 pixels above the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_layout);
        
        // since toast seems to disappear when the activity ends and a 
        // IllegalArgumentException is thrown I catch it here.
        try {
            toast.show();
        } catch (IllegalArgumentException e) {
            Log.d("ToastUtility", "Can't show toast, activity ending.");
        }
        
    }

    public static final void showShortCenterToast(Context mCon, int message){
        //The Activity is finishing, so don't show the toast
        if(mCon != null && mCon instanceof Activity) {
            Activity activity = (Activity) mCon;
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        Toast toast = new Toast(mCon);
        LayoutInflater inflater = LayoutInflater.from(mCon);
        View toast_layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textview = (TextView)toast_layout.findViewById(R.id.toast_message);
        textview.setText(message);

        toast.setGravity(Gravity.CENTER, 0, -100);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toast_layout);

        // since toast seems to disappear when the activity ends and a
        // IllegalArgumentException is thrown I catch it here.
        try {
            toast.show();
        } catch (IllegalArgumentException e) {
            Log.d("ToastUtility", "Can't show toast, activity ending.");
        }

    }


    public static final void showLongCenterToast(Context mCon, int message){
        //The Activity is finishing, so don't show the toast
        if(mCon != null && mCon instanceof Activity) {
            Activity activity = (Activity) mCon;
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        Toast toast = new Toast(mCon);
        LayoutInflater inflater = LayoutInflater.from(mCon);
        View toast_layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textview = (TextView)toast_layout.findViewById(R.id.toast_message);
        textview.setText(message);

        toast.setGravity(Gravity.CENTER, 0, -100);
        // Same layout and position as the short center variant; only the duration differs.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toast_layout);


        // since toast seems to disappear when the activity ends and a
        // IllegalArgumentException is thrown I catch it here.
        try {
            toast.show();
        } catch (IllegalArgumentException e) {
            Log.d("ToastUtility", "Can't show toast, activity ending.");
        }
    }


}
