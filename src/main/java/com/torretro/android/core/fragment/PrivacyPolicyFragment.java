/*
 * Shows the privacy policy page in a WebView, loading the URL from a string resource with
 * JavaScript enabled. The library search item stays hidden through MenuFragment.
 */
package com.torretro.android.core.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torretro.android.core.R;

public class PrivacyPolicyFragment extends MenuFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacy_policy, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // assigns a webview to the reference of the layout
        WebView myWebView = getActivity().findViewById(R.id.wvPrivacyPolicy);
        // JavaScript is turned on so scripts in the loaded policy page can run.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(this.getResources().getString(R.string.privacy_policy_url));
    }
}
