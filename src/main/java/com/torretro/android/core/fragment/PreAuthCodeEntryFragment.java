package com.torretro.android.core.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torretro.android.core.ActiveProductsListener;
import com.torretro.android.core.DeviceNotRegisteredException;
import com.torretro.android.core.R;
import com.torretro.android.core.SyncingProductListException;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.activity.BaseActionBarActivity;
import com.torretro.android.core.activity.BaseActivity;
import com.torretro.android.core.activity.BaseActivityHelper;
import com.torretro.android.core.activity.HomeActivity;
import com.torretro.android.core.activity.RegistrationActivity;
import com.torretro.android.core.activity.UpdateActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.AuthCodeData;
import com.torretro.android.core.model.LexiApplication;

import java.util.List;
import java.util.Map;

/**
 * Screen for entering a 12-character pre-authorization code, with buttons for resync and renewal.
 * It also shows the wait and result dialogs for a server product sync.
 */
public class PreAuthCodeEntryFragment extends MenuFragment implements ActiveProductsListener{

	// The bundle key for the value determining if the instructions should display
	private static final String SHOW_INSTRUCTIONS = "showInstructions";		
	
	private AccountManager mAccountManager = null;
	private EditText etProductCode = null;	
	private Button btnApplyRegCode = null;
	private ImageButton btnInfo = null;
	private Handler mUpdateHandler = null;
	private List<String> mActivatedDatabases = null;
	private LexiApplication mApplication = null;			
	private ProgressDialog syncDialog = null;
	private Button btnRenew = null;
    private Button btnResync = null;
    private AlertDialogFragment adf = null;
    
	/**
	 * Method for creating new instances of this fragment
	 * @param showInstructions Indicates if an instructional popup should be displayed on creation of the activity
	 * @return A new instance of the <code>PreAuthCodeEntryFragment</code> class
	 */
	public static PreAuthCodeEntryFragment newInstance(boolean showInstructions){
		
		// Create the fragment
		PreAuthCodeEntryFragment frag = new PreAuthCodeEntryFragment();
		
		// Create the args
		Bundle args = new Bundle();
		args.putBoolean(SHOW_INSTRUCTIONS, showInstructions);
		
		// Set the args
		frag.setArguments(args);
		
		// Return the fragment
		return frag;
	}
	
	/**
	 * Method for creating new instances of this fragment
	 * @param showInstructions Not stored by this overload
	 * @param waitForSync Indicates if a wait popup should be displayed while the server syncs
	 * @return A new instance of the <code>PreAuthCodeEntryFragment</code> class
	 */
	public static PreAuthCodeEntryFragment newInstance(boolean showInstructions, boolean waitForSync){
		
		// Create the fragment
		PreAuthCodeEntryFragment frag = new PreAuthCodeEntryFragment();
		
		// Create the args
		Bundle args = new Bundle();
		// The key must match the "waitForSync" read in onCreateView. SHOW_INSTRUCTIONS is left
		// unset here, so it reads as false.
		args.putBoolean("waitForSync", waitForSync);
		
		// Set the args
		frag.setArguments(args);
		
		// Return the fragment
		return frag;
	}
	
	/**
	 * Method for creating new instances of this fragment
	 * @param showInstructions Indicates if an instructional popup should be displayed on creation of the activity
	 * @param regArgs The arguments for registration
	 * @return A new instance of the <code>PreAuthCodeEntryFragment</code> class
	 */
	public static PreAuthCodeEntryFragment newInsance(boolean showInstructions, String[] regArgs){
		
		// Create the fragment
		PreAuthCodeEntryFragment frag = new PreAuthCodeEntryFragment();
		
		// Create the args
		Bundle args = new Bundle();
		args.putBoolean(SHOW_INSTRUCTIONS, showInstructions);
		// Read back as "args" when the activated-databases dialog is confirmed inside
		// RegistrationActivity.
		args.putStringArray("args", regArgs);
		frag.setArguments(args);
		
		// Return the fragment
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// Inflate the view
		View view = inflater.inflate(R.layout.authorization, null);
		
		// Get the activity
		Activity activity = getActivity();
		
		// Get the account manager
		mAccountManager = ((LexiApplication) (activity.getApplication())).getAccountManager();
		
		// Display registered email
		TextView txtEmailAddress = (TextView) view.findViewById(R.id.txtEmailAddress);
		txtEmailAddress.setText(mAccountManager.getRegisteredEmail());
		
		// Set up the apply registration code button
		btnApplyRegCode = (Button) view.findViewById(R.id.btnApplyRegCode);		
		btnApplyRegCode.setOnClickListener(btnApplyRegCodeOnClick);
		
		// Set up the info button
		btnInfo = (ImageButton) view.findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(btnInfoOnClick);
		
		// Set up the renew button
		btnRenew = (Button) view.findViewById(R.id.btnPreAuthRenew);
		btnRenew.setOnClickListener(btnRenewOnClick);
		
		// Set up the resync button
		btnResync = (Button) view.findViewById(R.id.btnPreAuthResync);
		btnResync.setOnClickListener(btnResyncOnClick);
		
		// Set up the product code edit text
		etProductCode = (EditText) view.findViewById(R.id.etProductCode);
		

		// Registering as the active-products listener lets sync completion reach
		// onActiveProductsCheck and launchWaitDialog. This happens only when hosted by a
		// BaseActivity.
		if (activity instanceof BaseActivity){
		    BaseActivityHelper.setActiveProductsListener(this);			
		}
		
		// Set the max input length
		InputFilter lengthFilter = new InputFilter.LengthFilter(12);
		
		// Set character valid format
		InputFilter characterFilter = new InputFilter() {
        	
            // The pattern allows letters and digits except I, O, 0 and 1, in either case. It is
            // matched against the whole inserted chunk, so a paste with a single bad character is
            // refused entirely rather than cleaned.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            	
            	// Get the source text                
                String sourceText = source.toString();                
                
                // Define the valid characters                
                String validCharacters = "^[a-hj-np-zA-HJ-NP-Z2-9]*$";
                                
                // If the input contains invalid characters ignore the input
                if (!sourceText.matches(validCharacters)){
                	// Returning an empty sequence drops the insertion and leaves the field
                	// unchanged. Returning source keeps the text as typed, so the code may reach
                	// applyCode in mixed case.
                	return "";
                }                
                
                // Return the source
                return source;
            }
        };
        
		// Set the filters on the text input
        InputFilter[] filters = { lengthFilter, characterFilter };
        // Filters run in array order, each getting the previous one's output. The length cap
        // therefore cuts an over-long paste down to what fits in 12 characters before the
        // character check sees it.
        etProductCode.setFilters(filters);
        
        // Create a new handler
        mUpdateHandler = new Handler();        
        
        // Get the application
        mApplication = (LexiApplication) getActivity().getApplication();        
        
        // Get the fragment arguments
        Bundle extras = getArguments();
        
        // Is there a show instructions extra
        boolean showInstructions = false;
        
        // Is there a wait for sync extra
        boolean waitForSync = false;
        
        // If the extras is not null extract the extra
        if ((extras != null) && (extras.getBoolean(SHOW_INSTRUCTIONS))){
        	// A missing key reads as false, so only an explicit true shows the instructions.
        	showInstructions = true;
        }
        
        // If the extras is not null extract the extra
        if ((extras != null) && (extras.getBoolean("waitForSync", false))){
            waitForSync = true;
        }
        
        if (showInstructions){
        
        	// Create a new alert dialog
        	AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        // Set the title
        alert.setTitle(getResources().getString(R.string.enter_product_code));

        // Set the message
        alert.setMessage(getResources().getString(R.string.preauth_code_instruction));

            // Set the button
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which){

                    // Close the dialog
                    dialog.dismiss();

                }
            });

        // Show the dialog
        alert.show();
        }
        
        if (waitForSync){
            
            // This dialog stays up until onActiveProductsCheck dismisses it, which happens once
            // the sync result arrives.
            syncDialog = ProgressDialog.show(getActivity(),
                    getResources().getString(R.string.preauth_code_sync_dialog_title),
                    getResources().getString(R.string.syncing_account).toString());
        }
        
		// Return the view
		return view;	
	}
	
	/**
	 * Listener for the information button
	 */
	private android.view.View.OnClickListener btnInfoOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Prevent the button from being clicked while the dialog is open
			btnInfo.setEnabled(false);	
			
			// Create a new alert dialog
	        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
	        
	        // The five info strings are joined with a blank line between each pair.
	        String message = getResources().getString(R.string.preauth_code_info1)+"\n\n"+
                    getResources().getString(R.string.preauth_code_info2)+"\n\n"+
	        		getResources().getString(R.string.preauth_code_info3)+"\n\n"+
	        		getResources().getString(R.string.preauth_code_info4)+"\n\n"+
	        		getResources().getString(R.string.preauth_code_info5);
	        
	        // Set the message
	        bld.setMessage(message);
	        
	        // Indicate that the dialog cannot be dismissed
	        bld.setCancelable(false);
	        
            // Set the button text
            bld.setPositiveButton(getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
	           
            	// The dialog is not cancelable, so this button is the only way out. It is also the
            	// only place the info button is re-enabled.
            	public void onClick(DialogInterface dialog, int id) {
		        	
		        	// Close the dialog
		        	dialog.cancel();
		        	
		        	// Re-enable the button
		        	btnInfo.setEnabled(true);
	            }
		    });
	        
	        // Create the alert
	        AlertDialog alert = bld.create();
	        
	        // Set the title
	        alert.setTitle(getResources().getString(R.string.product_code));
	        
	        // Set the icon
	        alert.setIcon(R.drawable.ic_home);
	        
	        // Show the dialog
	        alert.show();			
		}
	}; 
	
	/**
	 * Listener for the resync button
	 */
    private View.OnClickListener btnResyncOnClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // A new task instance is created on every click, one per resync.
            ResyncTask resync = new ResyncTask();
            resync.execute();
        }
    };
	
	/**
	 * Listener for the renew button
	 */
	private android.view.View.OnClickListener btnRenewOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the renewal address with whatever app handles viewing that URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.renewal_server))));
		}
	}; 

	/**
	 * Listener for the apply registration code button
	 */
	private android.view.View.OnClickListener btnApplyRegCodeOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Does the entered text equal 12 characters
			if (etProductCode.getText().length() != 12){
				// Exactly 12 characters are required, which matches the length filter's cap. Any
				// shorter entry gets the invalid-code dialog, and no request is sent.
				mUpdateHandler.post(displayBadPreAuthCode);
			} else{
				// Disable the button to prevent the dialog from being displayed twice
				btnApplyRegCode.setEnabled(false);
				
				// Get the activated databases
				Thread thread = new Thread(applyCodeRunnable);
				
				// Start the thread
				thread.start();				
			}			
		}
	}; 
	
	/**
	 * Runnable for getting the activated database list
	 */
	private Runnable applyCodeRunnable = new Runnable() {
		
		@Override
		public void run() {			
			
			// Get the list of databases associated with this pre-auth code
			try{
				// This runs on a worker thread, so the blocking applyCode call stays off the UI
				// thread. The result is kept in a field that the posted runnable reads later. Null
				// means the code was rejected; an empty list means it was accepted with no
				// database names to show.
				mActivatedDatabases = mAccountManager.applyCode(etProductCode.getText().toString());
				
				// Were activated databases returned
				if (mActivatedDatabases != null){
					// mUpdateHandler was created in onCreateView on the UI thread, so posted
					// runnables run there. They may safely build dialogs.
					mUpdateHandler.post(displayActivatedDatabasesRunnable);
				} else{
				    mUpdateHandler.post(displayRegErrorRunnable);
				}
			} catch (DeviceNotRegisteredException e) {
				// Handling of an unregistered device is left to the host activity. It is cast to
				// BaseActionBarActivity, so this fragment must be hosted by one.
				Activity activity = getActivity();
				
				// Run on the ui thread
				activity.runOnUiThread(new Runnable(){
					
					@Override
					public void run(){	
						((BaseActionBarActivity) getActivity()).handleDeviceNotRegistered();
					}				
				});						
			}
		}
	};
	
	/**
     * Runnable for displaying the re-registration error dialog
     */
    private Runnable displayRegErrorRunnable = new Runnable() {

        @Override
        public void run() {

            // Create a dialog
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();

            // Set the title
            alert.setTitle(getResources().getString(R.string.preauth_code_activation_error_title));

            // Set the message
            alert.setMessage(getResources().getString(R.string.preauth_code_rejected_message).replace("$1",
                    getResources().getString(R.string.tollFreePhoneNumber)));

            // Set the button
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
                    new DialogInterface.OnClickListener() {

                        // Both buttons re-enable the apply button, so a new code can be tried
                        // whichever one is chosen.
                        public void onClick(DialogInterface dialog, int which) {

                            // Close the dialog
                            dialog.dismiss();

                            // Re-enable the button
                            btnApplyRegCode.setEnabled(true);
                        }
                    });

            // Set the button
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.call_support_button_text),
                    new DialogInterface.OnClickListener() {

                        // Tapping this button also closes the dialog, as AlertDialog buttons do.
                        // The dialer opens with the support number filled in, but the call is not
                        // placed.
                        public void onClick(DialogInterface dialog, int which) {

                            // Re-enable the button
                            btnApplyRegCode.setEnabled(true);

                            // Create the intent
                            Intent intent = new Intent(Intent.ACTION_DIAL);

                            // Set the phone number
                            String phone = "tel:" + getResources().getString(R.string.tollFreePhoneNumber);
                            
                            // Parse the phone number
                            intent.setData(Uri.parse(phone));
                            
                            // Start the activity
                            startActivity(intent);
                        }
                    });

            // Show the dialog
            alert.show();
        }
    };
    
	/**
	 * Runnable for displaying invalid pre-auth code message
	 */
	private Runnable displayBadPreAuthCode = new Runnable() {		
		
		@Override
		public void run() {
			// Create a dialog
	        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();			
	        
	        // Set the title
	        alert.setTitle(getResources().getString(R.string.preauth_code_invalid_error_title));
	        
	        // Set the message
	        alert.setMessage(getResources().getString(R.string.preauth_code_invalid_error_message));	        
	        
	        // Set the button
	        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
  			
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	// Close the dialog
	            	dialog.dismiss();	            	
	            }
	        });	 
	        
	        // Show the dialog
	        alert.show();
		}         
       
    };

	/**
	 * Runnable for displaying the list of activated databases
	 */
	private Runnable displayActivatedDatabasesRunnable = new Runnable() {		
		
		@Override
		public void run() {
			
  			// The keyboard is hidden first so it does not cover the result dialog.
  			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etProductCode.getWindowToken(), 0);			
			
			StringBuilder message = new StringBuilder();
			
            // Create a dialog
	        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();	
			
	        // Set the title
	        alert.setTitle(getResources().getString(R.string.preauth_code_activation_title));
	        
	        // Were databases activated
	        if (mActivatedDatabases.size() > 0){
	        	
	        	message.append(getResources().getString(R.string.preauth_code_activation_message_start)); 
	        	message.append("\n");
	        	
	        	// Build the message
	  			for (String databaseName : mActivatedDatabases){        				
	  				// Each name ends with a newline, so the message carries a trailing line break.
	  				message.append(databaseName + "\n");
	  			}
	        } else{
	        	message.append(getResources().getString(R.string.preauth_code_activation_message));
	        }
	        
	        // Set the message
	        alert.setMessage(message);	        
	        
	        // Set the button
	        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
	     
	        	public void onClick(DialogInterface dialog, int which) {
	        		
	        		// Phone state is reset before any navigation, so the next screen sees the
	        		// newly applied code.
	        		mApplication.resetPhoneState();
	            	
	            	// Close the dialog
	            	dialog.dismiss();
	            	
	            	// Re-enable the button
	            	btnApplyRegCode.setEnabled(true);                	
	            	
                	// Was this launched from registration
                	if (getActivity() instanceof RegistrationActivity){
                		
                		// The "args" array is put into the arguments only by newInsance. It is
                		// handed on unchanged to the decrypt step of registration.
                		Fragment fragment = DecryptContentFragment.newInstance(getArguments().getStringArray("args"));        		        
        	            
        		        // Get the fragment transaction
        				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();        		
        				
        				// Replace the fragment
        				transaction.replace(R.id.RegistrationContent, fragment, "TAG_FRAGMENT");  	
        				
        				// Add the transaction to the back stack
        				transaction.addToBackStack(null);
        				
        				// Commit the transaction
        				transaction.commit();
                		
                	} else{
                		// Go back to the previous screen
                	    getActivity().getSupportFragmentManager().popBackStack();                	    
                	}                	
	            }
	        });	 
	        
	        // Show the dialog
	        alert.show();
		}         
       
    };
    
    /**
     * Called when the server sync is complete
     */
    @Override 
    public void onActiveProductsCheck(final boolean active) {
    
        // Showing a dialog fragment after the host has saved its state throws
        // IllegalStateException. In that case the result is only logged and no result dialog
        // appears.
        try {
            // A result is acted on only while the wait dialog is up. Checks arriving when no sync
            // was started here, or after it was dismissed, are ignored.
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();

                String message;
                if (active) {
                    message = getResources().getString(R.string.sync_dialog_message).toString();
                } else {
                    // "$1" in the message is replaced with the renewal server address so the user
                    // knows where to renew.
                    message = getResources().getString(R.string.preauth_code_no_active_prod_alert).toString()
                            .replace("$1", getResources().getString(R.string.renewal_server));
                }

                adf = AlertDialogFragment.newInstance(getResources().getString(R.string.syncing_account), 
                            getResources().getString(R.string.ok_button_text), message);
                adf.setAlertDialogFragmentListener(new AlertDialogFragment.AlertDialogFragmentListener() {

                            @Override
                            public void alertDialogFragmentPositive() {
                                // Redirects only on confirmation, and activeProductCheckRedirect
                                // does nothing when active is false.
                                activeProductCheckRedirect(active);
                            }

                            @Override
                            public void alertDialogFragmentNegative() { }
                });
                adf.show(getFragmentManager(), "Alert Dialog Fragment");
            }
        } catch (IllegalStateException e1) {
            Log.i("Lexicomp", e1.getMessage());
        }    
    }
    
    /**
     * Redirects to the Home Activity or the Update Activity if there are active products
     */
    private void activeProductCheckRedirect(boolean active) {
        
        // Only redirect when there are active products
        if (active) {
                      
            // With databases already downloaded, the user goes home. Otherwise they go to the
            // update screen to download first.
            if (mAccountManager.hasDownloadedDatabases()) {
                final Intent intent = new Intent(getActivity(), HomeActivity.class);
                // CLEAR_TOP finishes any activities above an existing HomeActivity instead of
                // stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                final Intent intent = new Intent(getActivity(), UpdateActivity.class);
                startActivity(intent);
            }
            
        } 
    }
    
    /**
     * Each call shows a new dialog and overwrites syncDialog. Only the most recent one is
     * dismissed by onActiveProductsCheck.
     */
    @Override
    public void launchWaitDialog() {    
        
        syncDialog = ProgressDialog.show(getActivity(),
                getResources().getString(R.string.preauth_code_sync_dialog_title),
                getResources().getString(R.string.syncing_account));
    }
    
    /**
     * Background task for re-syncing
     *
     */
    private class ResyncTask extends ThreadPoolAsyncTask<Void, Void, Void>{
        
        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before the background work, so the wait dialog is up before
            // the sync starts.
            launchWaitDialog();
        }
        
        @Override
        protected Void doInBackground(Void...params) {
            
            try{
                // Get the registered products
                Map<String, List<AuthCodeData>> regProdList = mAccountManager.getRegisteredProductList(); 
                
                // Update the registered product list
                mAccountManager.updateRegisteredProductList(regProdList);

            }catch (SyncingProductListException e) {
                // A sync failure is only logged. onPostExecute still runs and reports whatever
                // subscription state the account manager holds.
                Log.w("Lexicomp", e.getMessage());
            } catch (DeviceNotRegisteredException e) {
                
                // As in applyCodeRunnable, the unregistered-device handling needs the UI thread
                // and a BaseActionBarActivity host.
                Activity activity = (getActivity());
                
                //Run on the ui thread
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        
                        ((BaseActionBarActivity) getActivity()).handleDeviceNotRegistered();
                    }                   
                });
            }
            
            return null;
        }
        
        /**
         * Runs on the UI thread after every outcome of doInBackground. The wait dialog is always
         * resolved here, even when the sync failed.
         */
        @Override
        protected void onPostExecute(Void v) {
        //Gets result on server sync completion
        onActiveProductsCheck(mAccountManager.hasActiveSubscription());
        } 
    }
}
