/*
 * Asks the user what to do with a pending crash report. Sending it, ignoring it or pressing back
 * runs the application's crash reporter on a background task, and the activity finishes from
 * onPostExecute once that task completes. Sending also shows an indeterminate progress dialog and
 * dismisses it just before finishing.
 */
package com.torretro.android.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;

public class CrashReporterActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The default back handling runs first, and the discard task is started afterwards; the
		// task still calls finish once the report has been discarded.
		super.onBackPressed();

		new AsyncTask<Void, Void, Void>() {

			// Runs off the main thread, and the cast requires the app's Application class to be
			// LexiApplication.
			@Override
			protected Void doInBackground(Void... params) {
				((LexiApplication) getApplication()).getCrashReporter().discardReport();
				return null;
			}

            // Empty hook reached through onProgressUpdate; nothing in this task calls
            // publishProgress, so it is never invoked.
            protected void onProgressValue(Void... values) {

            }

            @Override
			protected void onProgressUpdate(Void[] values) {
				onProgressValue(values);
			}

            protected void finishActivity(Void result) {
                CrashReporterActivity.this.finish();
            }

			@Override
			protected void onPostExecute(Void result) {
				finishActivity(result);
			}

		}.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crash_reporter);

		// Final so the click listener and its task below can show and dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.sending_information));
		progressDialog.setIndeterminate(true);
		// The dialog cannot be dismissed by the user, so it stays up until the send finishes and
		// onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		TextView tvInstructions = (TextView) findViewById(R.id.tvCrashReporterInstructions);
		tvInstructions.setText(R.string.crash_report_instructions);

		Button btnSendTrace = (Button) findViewById(R.id.btnsendTrace);
		btnSendTrace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Shown before the task starts, so it is visible for the whole send.
				progressDialog.show();

				new AsyncTask<Void, Void, Void>() {

					// sendReport gets the activity as its context and runs on the background
					// thread.
					@Override
					protected Void doInBackground(Void... params) {
						((LexiApplication) getApplication()).getCrashReporter().sendReport(CrashReporterActivity.this);

						return null;
					}

                    protected void onProgressValue(Void... values) {

                    }

                    @Override
                    protected void onProgressUpdate(Void[] values) {
                        onProgressValue(values);
                    }

                    protected void hideAndFinish(Void result) {
                        // Dismissed before finish so the dialog is not left showing on a window
                        // that is going away.
                        progressDialog.dismiss();
                        CrashReporterActivity.this.finish();
                    }

                    @Override
					protected void onPostExecute(Void result) {
						hideAndFinish(result);
					}

				}.execute();
			}
		});

		// Ignore discards the report as back does, but without the default back handling.
		Button btnIgnore = (Button) findViewById(R.id.btnIgnore);
		btnIgnore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						((LexiApplication) getApplication()).getCrashReporter().discardReport();
						return null;
					}

                    protected void onProgressValue(Void... values) {

                    }

                    @Override
                    protected void onProgressUpdate(Void[] values) {
                        onProgressValue(values);
                    }

                    protected void finishActivity(Void result) {
                        CrashReporterActivity.this.finish();
                    }

                    @Override
					protected void onPostExecute(Void result) {
						finishActivity(result);
					}

				}.execute();
			}
		});
	}
}
