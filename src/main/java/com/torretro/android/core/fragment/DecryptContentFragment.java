/*
 * Decrypts a downloaded content file in the background, expands it into the account manager's
 * managed path, removes the intermediate files, then marks registration complete and closes the
 * host activity with a decrypt result code. newInstance stores the two path strings as arguments,
 * and onCreateView reads them to start the Decrypt task once. The task reports progress values 1
 * and 2, which onProgressUpdate turns into status text on the waiting screen.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.v2.MainActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.AESEncryption;

import java.io.File;

public class DecryptContentFragment extends Fragment {
	private PowerManager.WakeLock mWakeLock;
	private ProgressBar pbWaiting;
	private TextView tvStatus;
	private Decrypt mDecrypt;
    /**
     * Kept across view rebuilds because the instance is retained, so a recreated screen shows the
     * latest step's text instead of the first wait message.
     */
    private String mCurrentStatus = null;
    private AccountManager mAccountManager;
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mAccountManager = ((LexiApplication) getActivity().getApplication()).getAccountManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		View v = inflater.inflate(R.layout.waiting, null);
		
		pbWaiting = (ProgressBar) v.findViewById(R.id.pb1);
		pbWaiting.setIndeterminate(true);
		tvStatus = (TextView) v.findViewById(R.id.tvStatus);
		
        if (mCurrentStatus == null) {
            mCurrentStatus = getString(R.string.decrypt_content_wait_message);
        }
		
        tvStatus.setText(mCurrentStatus);
        
		// Because the instance is retained, this null check starts the task only once; a view
		// rebuilt after rotation reuses the task already running.
		if (mDecrypt == null) {
			String[] params = getArguments().getStringArray("args");
			mDecrypt = new Decrypt();
			mDecrypt.execute(params);
        }
		
		return v;
	}
	
	private class Decrypt extends AsyncTask<String, Integer, Void> {
		
		@Override
		protected Void doInBackground(String... args) {
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
	        // The wake lock taken here is released only in onPostExecute, so it stays held through
	        // decryption, unzipping and file removal.
	        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexicomp.Decryption.WakeLock");
	        mWakeLock.acquire();

			//Decrypts downloaded zip file
			AESEncryption.decrypt(args[0], args[1]);
			publishProgress(new Integer[] { 1 });
			
			//Expands zip file
			String lawDiskDirName = args[1].substring(0, args[1].lastIndexOf('.'));
			// The directory name is args[1] cut before its last dot, so a path ending in
			// content.zip gives one ending in content; a path with no dot makes substring throw.
			AESEncryption.unzipFile(mAccountManager.getAndroidManagedPath(), lawDiskDirName);
			
			//Cleans up encrypted & compressed files
			publishProgress(new Integer[] { 2 });
			File file = new File (args[1]);
			if (file.exists()) {
				file.delete();
			}
			file = new File(lawDiskDirName);
			if (file.exists()) {
				file.delete();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... updateText) {
			// Value 1 is sent after decryption and shows the unzip message; any other value, sent
			// as 2 before cleanup, clears the status text.
			if (updateText[0] == 1) {
				mCurrentStatus = getString(R.string.decrypt_unzip_content_wait_message);
			} else {
			    mCurrentStatus = "";
			}
			
			tvStatus.setText(mCurrentStatus);
		}

		protected void onPostExecute(Void arg) {
			mWakeLock.release();
			// Registration is flagged complete before the activity finishes with the decrypt
			// result code for its caller.
			mAccountManager.setRegistrationCompleted(true);
			getActivity().setResult(MainActivity.DECRYPT_CONTENT_RESULT_CODE);
			getActivity().finish();
		}
	}
	
	/**
	 * The array is stored under the "args" key that onCreateView reads; index 0 and index 1 are
	 * the two paths passed to decrypt.
	 */
	public static Fragment newInstance(String[] params) {
		DecryptContentFragment decryptContentFragment = new DecryptContentFragment();
		Bundle args = new Bundle();
		args.putStringArray("args", params);
		decryptContentFragment.setArguments(args);
		return decryptContentFragment;
	}
}
