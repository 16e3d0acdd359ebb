/*
 * Shows the content policy string in a TextView inflated from the content_policy layout.
 */
package com.torretro.android.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretro.android.core.R;

public class ContentPolicyFragment extends MenuFragment {

    TextView contentPolicyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.content_policy, null);
        contentPolicyTextView = ((TextView) view.findViewById(R.id.contentpolicy));
        contentPolicyTextView.setText(R.string.content_policy);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
