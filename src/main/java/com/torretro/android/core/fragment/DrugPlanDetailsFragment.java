/*
 * Shows the HTML details of one drug plan in a WebView. newInstance stores the plan in the
 * arguments, onAttach reads it back, and onActivityCreated shows a loading message and starts a
 * background task that fetches the details by the plan's id. When the task finishes it loads
 * either the details HTML or a red error paragraph. `loadingTask` tracks the running task, so a
 * newer task or a detach cancels it.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.BaseActionBarActivity;
import com.torretro.android.core.dao.DrugPlansDatabase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugplans.DrugPlanDetails;
import com.torretro.android.core.model.drugplans.InsurancePlan;

/**
 * Fragment for displaying the details of a drug plan
 */
public class DrugPlanDetailsFragment extends MenuFragment {
	
	private InsurancePlan plan;
	private WebView webView;
	private ViewGroup nullViewGroup = null;
	private GetDrugPlanDetailsTask loadingTask;

    /**
     * The "plan" key must match the one read back in onAttach.
     */
    public static DrugPlanDetailsFragment newInstance(InsurancePlan plan) {
    	DrugPlanDetailsFragment f = new DrugPlanDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan", plan);
        f.setArguments(args);
        return f;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.drug_plans_detail, nullViewGroup);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	// Looked up through the activity, whose hierarchy holds this fragment's layout by this
    	// point.
    	webView = (WebView) getActivity().findViewById(R.id.wvDrugPlansDetail);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        String html = getResources().getString(R.string.drug_plans_details_loading);
		// Placeholder text shown until the task finishes; no base URL is used.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // `plan` is set in onAttach, which runs before this method.
        getActivity().setTitle(plan.getName());

        // The task registers itself as `loadingTask` in onPreExecute.
        final GetDrugPlanDetailsTask task = new GetDrugPlanDetailsTask();
        task.execute();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        plan = (InsurancePlan) bundle.getSerializable("plan");
    }

    @Override
    public void onDetach() {
        // A cancelled task skips onPostExecute; onActivityCreated starts a new one on the next attach.
        if (loadingTask != null) loadingTask.cancel(true);
        super.onDetach();
    }
    
    /**
     * Asynchronous task for retrieving the HTML details for a particular drug plan
     */
    private class GetDrugPlanDetailsTask extends AsyncTask<Void, Void, DrugPlanDetails> {
    	@Override
		protected void onPreExecute() {
			// Cancel any task that is still loading
			if (loadingTask != null) loadingTask.cancel(true);
			// Main-thread bookkeeping that lets onDetach cancel this task.
			loadingTask = this;
		}
    	@Override
		protected DrugPlanDetails doInBackground(Void... unused) {
			// Takes the database from the application, so no activity is needed on the background
			// thread.
			DrugPlansDatabase drugPlansDatabase = LexiApplication.getApplication().getDrugPlansDatabase();
			try {
                return drugPlansDatabase.getDrugPlanDetails(plan.getId());
            } catch (DeviceNotRegisteredException e) {
                // Can be null if the fragment was detached while the query ran.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // After a cancel from onDetach, the registration handler is skipped.
                        if (isCancelled()) return;
                        final BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
                        baseActionBarActivity.handleDeviceNotRegistered();
                    }
                });
            }
			// Null sends onPostExecute to the error branch.
			return null;
		}
		@Override
		protected void onPostExecute(DrugPlanDetails details) {
			if (details != null) {
				webView.loadDataWithBaseURL(null, details.getHTML(), "text/html", "UTF-8", null);
			} else { // Error occurred
				// The error text is wrapped in a red paragraph.
				String noContent = "<p style=\"color:#cc0000;\">" + getResources().getString(R.string.drug_plans_details_error_loading_text) + "</p>";
				webView.loadDataWithBaseURL(null, noContent, "text/html", "UTF-8", null);
			}
			// Cleared so a later detach does not cancel a task that has already finished.
			loadingTask = null;
		}
    }
}
