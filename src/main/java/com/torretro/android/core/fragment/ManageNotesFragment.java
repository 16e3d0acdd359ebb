/*
 * Lets the user back up the local notes database to the update server and restore it, with the
 * file protected by a password the user types. Button clicks open password dialogs that start one
 * of three AsyncTasks: a HEAD probe that enables the download button when the server reports a
 * stored copy, an upload that encrypts and gzips the database file before posting it, and a
 * download that saves the reply beside the database and decrypts it there. Each task puts itself
 * in a field on start, cancelling an earlier run of the same kind, and clears that field when it
 * finishes. onPause cancels whichever tasks are still running.
 */
package com.torretro.android.core.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.http.HttpException;
import com.torretro.android.core.http.HttpRequest;
import com.torretro.android.core.http.HttpStreamResponse;
import com.torretro.android.core.http.HttpStringResponse;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.AESEncryption;
import com.torretro.android.core.utils.FileUtils;
import com.torretro.android.core.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ManageNotesFragment extends MenuFragment {
	/**
	 * Status for a download whose decrypt step failed. Being negative, it can't clash with an HTTP
	 * status code, and 0 is already used for transport failures.
	 */
	private static int ERR_BAD_PASSWORD = -2;
	/**
	 * Each of these three fields holds the running task of its kind, or null. Tasks set them in
	 * onPreExecute and clear them in onPostExecute, so onPause knows what to cancel.
	 */
	private EnableDownloadNotesButton mEnableDownloadNotesButtonTask;
	private DownloadNotes mDownloadNotesTask;
	private UploadNotes mUploadNotesTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manage_notes, null);
		
		// setup disclaimer
		WebView wvDisclaimer = (WebView) view.findViewById(R.id.wvNotesDisclaimer);
		String disclaimerHtml;
		// The disclaimer HTML is read from the app's assets. Any failure is only printed, which
		// leaves the WebView blank while the rest of the screen still works.
		try {
			disclaimerHtml = FileUtils.convertStreamToString(LexiApplication.getApplication().getAssets().open("notes_instructions.html"));
			wvDisclaimer.loadDataWithBaseURL(null, disclaimerHtml, "text/html", "UTF-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		Button btnUploadNotes = (Button) view.findViewById(R.id.btnUploadNotes);
		btnUploadNotes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password field is built in code rather than inflated. The transformation
				// method masks the typed characters on screen.
				final EditText etUploadPassword = new EditText(getActivity());
				etUploadPassword.setHint(getResources().getString(R.string.enter_a_password_hint));
				etUploadPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				etUploadPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.create_a_password));	
				// The positive slot carries the cancel label and only dismisses, while the
				// negative slot carries the upload label and starts the work. The download and
				// retry dialogs use the same layout.
				builder.setPositiveButton(getResources().getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.upload_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = etUploadPassword.getText().toString();
						// An empty password stops the upload with a notice. Nothing is encrypted
						// or sent, and the user must press upload again.
						if(password == null || password.length() == 0){
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(getResources().getString(R.string.password_required_text));
							builder.setPositiveButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						} else {
							// The password reaches the background task as its only parameter,
							// p[0].
							new UploadNotes().execute(new String[]{password});
						}
					}
				});		
				builder.setView(etUploadPassword);
				AlertDialog dialog = builder.create();
				// Asks for the soft keyboard as soon as the dialog appears, so the user can type
				// at once.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});
		
		Button btnDownloadNotes = (Button) view.findViewById(R.id.btnDownloadNotes);		
		btnDownloadNotes.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.enter_a_password));
				
				final EditText etDownloadPassword = new EditText(getActivity());
				etDownloadPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				etDownloadPassword.setHint(getResources().getString(R.string.enter_a_password_hint));
				etDownloadPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etDownloadPassword.requestFocus();
				builder.setPositiveButton(getResources().getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.download_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike the upload path, the typed text is passed on as it is, even when
						// empty, and the server download still happens before decryption is tried.
						String password = etDownloadPassword.getText().toString();
						DownloadNotes downloadNotes = new DownloadNotes();
						downloadNotes.execute(new String[]{password});
					}
				});		
				builder.setView(etDownloadPassword);		
				AlertDialog dialog = builder.create();
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
				dialog.show();
			}
		});
		
		
		// Probes the server once each time the view is created. The download button keeps its
		// layout state unless the probe sees a stored copy.
		EnableDownloadNotesButton edbn = new EnableDownloadNotesButton();
		edbn.execute();
		
		return view;
	}

	@Override	
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no result dialog
		// appears after the fragment pauses.
		if(mUploadNotesTask != null){
			mUploadNotesTask.cancel(true);
		}
		
		if(mDownloadNotesTask != null){
			mDownloadNotesTask.cancel(true);
		}
		
		if(mEnableDownloadNotesButtonTask != null){
			mEnableDownloadNotesButtonTask.cancel(true);
		}
	}	
	
	/**
	 * Sends a HEAD request to the peek endpoint and turns the status into 1 for 204 No Content,
	 * meaning a stored copy exists, or 0 for anything else.
	 */
	private class EnableDownloadNotesButton extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Only one probe runs at a time: a newer one cancels the older before taking the
			// field.
			if(mEnableDownloadNotesButtonTask != null){
				mEnableDownloadNotesButtonTask.cancel(true);
			}
			mEnableDownloadNotesButtonTask = this;
		}

		@Override
		protected Integer doInBackground(Void... v) {
			String updateServerUrl = ((LexiApplication) getActivity().getApplication()).getUpdateServerHostName();
			
			// Early returns on cancel yield null. onPostExecute, where the Integer is unboxed, is
			// not called for cancelled tasks.
			if(isCancelled()){
				return null;
			}
			
			AccountManager manager = ((LexiApplication) getActivity().getApplication()).getAccountManager();
			// The email is encoded for the query string; the device id is appended as it is.
			String peekUrl = updateServerUrl + "/rest-webapp/rest/notes/peekNoteDB?email=" + AccountManager.encodeQueryValue(manager.getRegisteredEmail()) + "&device=" + manager.getDeviceId();
			
			if(isCancelled()){
				return null;
			}
			
			LexiApplication application = (LexiApplication) getActivity().getApplication();
			
			HttpStringResponse response;
			// Starts at 0, so a thrown HttpException falls through to the default case.
			int responseCode = 0;
			try {
				response = new HttpRequest().url(peekUrl).head().toStringResponse();
				responseCode = response.getCode();
			} catch (HttpException e) {
				Log.w("Lexicomp", String.format("Check for notes failed: %s", e.getMessage()));
			}

			switch (responseCode) {
			case 204:
				return 1;
			default:
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			mEnableDownloadNotesButtonTask = null;
			// Example: a 204 reply gives 1 and enables the button, while a 404 or a network error
			// gives 0 and leaves the button as it was.
			if(errorCode == 1){
				// Looks the button up through the activity, so this relies on the fragment's view
				// being attached there.
				Button btnDownloadNotes = (Button) getActivity().findViewById(R.id.btnDownloadNotes);	
				btnDownloadNotes.setEnabled(true);
			}
		}
	}
	
	/**
	 * Fetches the encrypted database, writes it next to the live database as a .gz file and
	 * decrypts it with the user's password. Returns 200 on success, ERR_BAD_PASSWORD when
	 * decryption fails, 0 on a transport or write error, or the server's own status otherwise.
	 */
	private class DownloadNotes extends AsyncTask<String, Void, Integer> {
		String responseString;

		@Override
		protected void onPreExecute() {
			if(mDownloadNotesTask != null){
				mDownloadNotesTask.cancel(true);
			}
			mDownloadNotesTask = this;
		}

		@Override
		protected Integer doInBackground(String... p) {
			String password = p[0];
			String updateServerUrl = ((LexiApplication) getActivity().getApplication()).getUpdateServerHostName();
			
			if(isCancelled()){
				return null;
			}
			
			AccountManager manager = ((LexiApplication) getActivity().getApplication()).getAccountManager();
			String downloadUrl = updateServerUrl + "/rest-webapp/rest/notes/retrieveNoteDB?email=" + AccountManager.encodeQueryValue(manager.getRegisteredEmail()) + "&device=" + manager.getDeviceId();
			
			if(isCancelled()){
				return null;
			}
			
			HttpStreamResponse response = null;
			int responseCode = 0;
			
			try {
				response = new HttpRequest().url(downloadUrl).toStreamResponse();
				responseCode = response.getCode();
				
				// Only a 200 reply is written to disk. Any other status, such as 404, is returned
				// unchanged and ends in the generic error dialog.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					FileOutputStream fos = null;
					String folder = manager.getNotesDb().getDb().getPath();
					// Example: a database at path notes.db is saved as notes.db.gz, the same name
					// the upload path builds and posts.
					String gzippedFilename = String.format("%s.gz", folder);
					try {
						fos =  new FileOutputStream(gzippedFilename);
						response.streamTo(fos);
					} catch (IOException e) {
						e.printStackTrace();
						// A write failure returns 0, which shows the generic download error. The
						// inner finally closes the file stream and the outer finally closes the
						// response.
						return 0;
					} finally {
						IOUtils.closeQuietly(fos);
					}
		    		
					// A false result is treated as a wrong password, so the .gz file is kept and a
					// retry can decrypt it again. The open connection is closed first, so the
					// next use of the notes reads the restored file.
					manager.getNotesDb().close();
					boolean success = AESEncryption.decryptAndUnGzipFile(password, gzippedFilename);
		    		if(success){
		    			File gzippedFile = new File(gzippedFilename);
		    			// The .gz copy is removed only after a successful decrypt.
		    			gzippedFile.delete();
		    			responseCode = 200;
		    		} else {
		    			responseCode = ERR_BAD_PASSWORD;
		    		}
				}
			} catch (HttpException e) {
				responseCode = 0;
				Log.w("Lexicomp", String.format("Download notes failed: %s", e.getMessage()));
			} finally {
				// Closes the response on every path, including the early return after a write
				// failure.
				IOUtils.closeQuietly(response);
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer errorCode) {
			mDownloadNotesTask = null;
			if(errorCode == 200){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_transfer_complete));
				builder.setMessage(getResources().getString(R.string.note_download_complete_message));
				builder.setPositiveButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				return;
			} else if (errorCode == ERR_BAD_PASSWORD) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_decrpyted_bad_password_message));
				builder.setMessage(getResources().getString(R.string.enter_a_password));
				final EditText etDownloadPassword = new EditText(getActivity());
				etDownloadPassword.setHint(getResources().getString(R.string.enter_a_password_hint));
				builder.setView(etDownloadPassword);
				builder.setPositiveButton(getResources().getString(R.string.cancel_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.retry_button_title), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = etDownloadPassword.getText().toString();
						DownloadNotes downloadNotes = new DownloadNotes();
						downloadNotes.execute(new String[]{password});
					}
				});		
				builder.show();
			} else {
				// Every other code lands here, for example 0 from a network failure or a server
				// status such as 404.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_transfer_error_title));
				if(responseString != null && responseString.length() > 0){
					builder.setMessage(responseString);
				} else {
					builder.setMessage(getResources().getString(R.string.note_download_error_message));
				}
				builder.setPositiveButton(getResources().getString(R.string.ok_button_text), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
				return;
			}
		}
	}
	
	/**
	 * Encrypts and gzips the live database, then posts the result to the upload endpoint. It hands
	 * the response, or null on an HttpException, to the UI thread.
	 */
	private class UploadNotes extends AsyncTask<String, Void, HttpStringResponse> {

		@Override
		protected void onPreExecute() {
			if(mUploadNotesTask != null){
				mUploadNotesTask.cancel(true);
			}
			mUploadNotesTask = this;
		}

		@Override
		protected HttpStringResponse doInBackground(String... p) {
			String password = p[0];
			String updateServerUrl = ((LexiApplication) getActivity().getApplication()).getUpdateServerHostName();
			
			if(isCancelled()){
				return null;
			}
			
			AccountManager manager = ((LexiApplication) getActivity().getApplication()).getAccountManager();		
			String uploadUrl = updateServerUrl + "/rest-webapp/rest/notes/uploadNoteDB?email=" + AccountManager.encodeQueryValue(manager.getRegisteredEmail()) + "&device=" + manager.getDeviceId();
			
			if(isCancelled()){
				return null;
			}
			
			LexiApplication application = (LexiApplication) getActivity().getApplication();
			
			String folder = manager.getNotesDb().getDb().getPath();
			// The code expects the encrypted output at the database path plus .gz, which is the
			// file posted below.
			AESEncryption.encryptAndGzipFile(password, folder);
			String gzippedFilename = String.format("%s.gz", folder);
			HttpStringResponse response;
			
			try {
				// The .gz file is sent as the request body under a form content type.
				response = new HttpRequest()
	    			.addHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5")
	    			.url(uploadUrl)
	    			.post("application/x-www-form-urlencoded", new File(gzippedFilename)).toStringResponse();
			} catch (HttpException e) {
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpStringResponse response) {
			mUploadNotesTask = null;
			// 204 No Content means the server stored the copy. The probe is then rerun so the
			// download button can become enabled.
			if (response != null && response.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_transfer_complete));
				builder.setMessage(getResources().getString(R.string.note_upload_complete_message));
				builder.setPositiveButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();

				EnableDownloadNotesButton edbn = new EnableDownloadNotesButton();
				edbn.execute();
				return;
			} else if (response != null && response.getCode() == 401) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_transfer_error_title));
				try {
					builder.setMessage(response.getContent());
				} catch (HttpException e) {
				}
				builder.setPositiveButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
				EnableDownloadNotesButton edbn = new EnableDownloadNotesButton();
				edbn.execute();
				return;
			} else {
				// A null response from an HttpException, or any other status, shows the fixed
				// upload error text.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.note_transfer_error_title));
				builder.setMessage(getResources().getString(R.string.note_upload_error_message));
				builder.setPositiveButton(getResources().getString(R.string.ok_button_text), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				
				return;
			}
		}
	}
}
