/*
 * Lets the user describe a pill by color, shape, form and the text on two imprint sides, and shows
 * how many matches that description has. On creation, a background task builds the selection
 * object from the drug-ID database and counts its results. When that task returns, the three
 * button grids are built from the selection's lists. Each edit of imprint text or button tap
 * writes into that one shared selection and calls updateResults. updateResults cancels any running
 * update and queues a new query on a single-thread executor; when the query finishes, the buttons
 * and the match label are refreshed from the same selection. Tapping the label either explains an
 * unmet minimum requirement or hands the selection to the application object and opens the result
 * screen. The instance is retained, so the selection and the task reference outlive view
 * recreation.
 */
package com.torretro.android.core.fragment.drugid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torretro.android.core.EditTextKeyboardEvent;
import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.activity.DrugIDResultActivity;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugid.Color;
import com.torretro.android.core.model.drugid.DrugIdBaseObject;
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection;
import com.torretro.android.core.model.drugid.Form;
import com.torretro.android.core.model.drugid.Shape;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DrugIdDescriptionFragment extends Fragment implements
        View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, View.OnKeyListener {
	
	/**
	 * Match-count label that also acts as the button opening the result screen;
	 * setEnabledUIDuringBackgroundTask keeps it disabled while a task runs or when the count is
	 * zero.
	 */
	private TextView mResultTextView;
	/**
	 * Filled by generateTableLayout as buttons are created, so that refreshUIForSelectionState can
	 * restyle them later; initUIForSelectionState empties these lists before rebuilding the grids.
	 */
	private List<DrugIdColorButton> mColorButtons;
	private TableLayout mColorTableLayout;
	private List<DrugIdShapeButton> mShapeButtons;
	private TableLayout mShapeTableLayout;
	private EditTextKeyboardEvent mImprintSideOneEditText;
	private EditTextKeyboardEvent mImprintSideTwoEditText;
	private List<DrugIdFormButton> mFormButtons;
	private TableLayout mFormTableLayout;
	/**
	 * Single shared model for the screen: click and text handlers write it on the UI thread, and
	 * the update task's query mutates it in the background. It stays null until the create task
	 * delivers it.
	 */
	private DrugIdDescriptionSelection mSelection;
	private LexiApplication mApplication;

    /**
     * A weak reference, held only to cancel the latest update or check whether it is still
     * running; once the task is collected, it counts as idle.
     */
    private WeakReference<UpdateDrugIdDescriptionSelectionTask> updateResultTask = null;
    /**
     * Update tasks run one at a time: a cancelled task's query cannot be stopped and still writes
     * into the shared selection, so the next task starts only after it ends.
     */
    private static final Executor UPDATE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Acts only on a task that exists and has not finished. cancel(true) also asks for the worker
     * thread to be interrupted, and the task's own isCancelled checks decide what gets skipped.
     */
    private void cancelOngoingUpdateTask() {
        UpdateDrugIdDescriptionSelectionTask updateResultTask = this.updateResultTask != null ? this.updateResultTask.get() : null;
        if (updateResultTask != null && updateResultTask.getStatus() != AsyncTask.Status.FINISHED) {
            updateResultTask.cancel(true);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Retaining the instance keeps mSelection and updateResultTask across rotation. So the
        // selection is built here only on a fresh start; after a restore, onActivityCreated builds
        // it if it is still missing.
        setRetainInstance(true);
        setHasOptionsMenu(true);
		Activity activity = DrugIdDescriptionFragment.this.getActivity();
		mApplication = (LexiApplication) activity.getApplication();
		mColorButtons = new ArrayList<DrugIdColorButton>();
		mShapeButtons = new ArrayList<DrugIdShapeButton>();
		mFormButtons = new ArrayList<DrugIdFormButton>();
        if(savedInstanceState == null) {
            // Its onPreExecute runs at once, before onCreateView, while mResultTextView is still
            // null; setEnabledUIDuringBackgroundTask guards for that.
            new CreateDrugIdDescriptionSelection(DrugIdDescriptionFragment.this).executeOnThreadPool();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
        int drugIdResId = R.layout.drugid;
		View drugIdLayout = inflater.inflate(drugIdResId, null);

		mResultTextView = (TextView)drugIdLayout.findViewById(R.id.tvMatches);
		mResultTextView.setOnClickListener(DrugIdDescriptionFragment.this);
		// After rotation, a retained update may still be running against the new view, so the
		// label shows the placeholder and stays disabled until that task's completion re-enables
		// it.
		if(isAsyncTaskPendingOrRunning()) {
	        mResultTextView.setText(String.format("%s ...", getActivity().getString(R.string.drug_id_matches_label)));
            mResultTextView.setEnabled(false);
        }

		mColorTableLayout = (TableLayout) drugIdLayout.findViewById(R.id.colorTableLayout);
		mShapeTableLayout = (TableLayout) drugIdLayout.findViewById(R.id.shapeTableLayout);

		//Forms
		mFormTableLayout = (TableLayout) drugIdLayout.findViewById(R.id.formsTableLayout);

		//Search Layout
        View imprintExpandableLayout1 = drugIdLayout.findViewById(R.id.expandableSearchLayout1);

        mImprintSideOneEditText = (EditTextKeyboardEvent) imprintExpandableLayout1.findViewById(R.id.editText);
        mImprintSideOneEditText.setHint(R.string.drugId_id_imprint_side_1_hint_text);
        mImprintSideOneEditText.setOnEditorActionListener(DrugIdDescriptionFragment.this);
        mImprintSideOneEditText.setOnFocusChangeListener(DrugIdDescriptionFragment.this);
        mImprintSideOneEditText.setOnKeyListener(DrugIdDescriptionFragment.this);

        View imprintExpandableLayout2 = drugIdLayout.findViewById(R.id.expandableSearchLayout2);

        mImprintSideTwoEditText = (EditTextKeyboardEvent) imprintExpandableLayout2.findViewById(R.id.editText);
        mImprintSideOneEditText.setId(1);
        mImprintSideTwoEditText.setHint(R.string.drugId_id_imprint_side_2_hint_text);
        mImprintSideTwoEditText.setOnEditorActionListener(DrugIdDescriptionFragment.this);
        mImprintSideTwoEditText.setOnFocusChangeListener(DrugIdDescriptionFragment.this);
        mImprintSideTwoEditText.setOnKeyListener(DrugIdDescriptionFragment.this);

        final ImageButton removeSearchButton = (ImageButton)imprintExpandableLayout1.findViewById(R.id.removeSearchButton);
        removeSearchButton.setOnTouchListener(new ButtonSelectionListener());
        removeSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field and the selection are cleared together; updateResults then copies the
				// empty field text into the selection again and queries without this side.
				mImprintSideOneEditText.setText("");
				mSelection.setImprintSide1("");
				updateResults();
				//TODO hide the button?
			}
		});

		final ImageButton removeSearchButton2 = (ImageButton)imprintExpandableLayout2.findViewById(R.id.removeSearchButton);
        removeSearchButton2.setOnTouchListener(new ButtonSelectionListener());
		removeSearchButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mImprintSideTwoEditText.setText("");
				mSelection.setImprintSide2("");
				updateResults();
				//TODO hide the button?
			}
		});

		// Shows the clear button only while the field holds text, so clearing a field by any
		// route, including clearAll, also hides its button.
		mImprintSideOneEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")) {
					removeSearchButton.setVisibility(View.GONE);
				} else {
					removeSearchButton.setVisibility(View.VISIBLE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		mImprintSideTwoEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")) {
					removeSearchButton2.setVisibility(View.GONE);
				} else {
					removeSearchButton2.setVisibility(View.VISIBLE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

        // A retained instance can already hold a selection when the view is recreated, so the new
        // grids are built from it here. Otherwise the create task builds them when it finishes.
        if(mSelection != null) {
            DrugIdDescriptionFragment.this.initUIForSelectionState(mSelection);
        }
		return drugIdLayout;
	}

    /**
     * Fills a table with one square button per item, using as many columns as fit the screen width
     * in dip. Each button also joins the list for its type so later refreshes can reach it.
     */
    private void generateTableLayout(List<? extends DrugIdBaseObject> list, TableLayout layout) {
        Activity activity = DrugIdDescriptionFragment.this.getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int buttonSize = 90; //DIP
        float scale = getResources().getDisplayMetrics().density;
        // Pixel width divided by density gives the width in dip, the same unit as buttonSize.
        float dpWidth = metrics.widthPixels / scale;
        Resources resources = getResources();
        // getDimension returns pixels, so dividing by density turns both margins into dip before
        // they are subtracted from dpWidth.
        float leftMarginDIP = resources.getDimension(R.dimen.drugid_left_margin) / scale;
        float rightMarginDIP = resources.getDimension(R.dimen.drugid_right_margin) / scale;

        float totalMarginDIP = leftMarginDIP + rightMarginDIP;

        // Unlike the margins, this stays in pixels because it is added to pixel sizes when the
        // containers are sized.
        float cellSpacing = resources.getDimension(R.dimen.drugid_cell_spacing);
        // Column count is based on a fixed 10 DIP gap per cell
        int cellMinimumDIP = 10;
		float cellWidthDIP = buttonSize + cellMinimumDIP;

        // Truncating gives whole columns. For example, a 360 dip screen with 20 dip of margins
        // gives (360 - 20) / 100 = 3.4, so 3 columns.
        Double preciseColumns = (double) ((dpWidth - totalMarginDIP) / cellWidthDIP);
        Integer numberOfColumns = Integer.valueOf(preciseColumns.intValue());
        // Ceiling division: 14 items in 3 columns give 14 / 3 = 4 full rows, plus 1 for the
        // remainder of 2, so 5 rows.
        int numberOfRows = (list.size() / numberOfColumns) + ((list.size() % numberOfColumns > 0) ? 1 : 0);
        int listIndex = 0;
        for (int i = 0; i < numberOfRows ; i++) {
            TableRow row = new TableRow(activity);
            TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            rowLayoutParams.setMargins(10, 0, 0, 0);
            row.setLayoutParams(rowLayoutParams);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setWeightSum(1.0f);
            layout.addView(row);

            // Stops at the end of the list, so the last row may be short, e.g. 2 buttons in the
            // fifth row of the example above; listIndex carries over between rows.
            for(int j = 0; j < numberOfColumns && listIndex < list.size(); j++) {
                FrameLayout container = new FrameLayout(getActivity());
                // The container is cellSpacing pixels larger than its button. At density 2 with 8
                // px spacing, that is a 188 px cell around a 180 px button.
                TableRow.LayoutParams containerLayoutParams = new TableRow.LayoutParams(
                        (int)(buttonSize * scale + cellSpacing), (int)(buttonSize * scale + cellSpacing));

                container.setLayoutParams(containerLayoutParams);
                DrugIdBaseObject object = list.get(listIndex++);

                // Only these three types produce a button. Any other item logs a warning, yet its
                // empty container is still added to the row and still takes a cell.
                if (object instanceof Color) {
                    Color colorObject = (Color) object;
                    // Only the color button receives its pixel size in the constructor; shape and
                    // form buttons get their size only through layout params.
                    Button colorButton = new DrugIdColorButton(getActivity(),
                            colorObject, (int)(buttonSize*scale));

                    colorButton.setOnClickListener(DrugIdDescriptionFragment.this);
                    colorButton.setText(object.getName());
                    colorButton.setLayoutParams(new TableRow.LayoutParams(
                            (int) (buttonSize * scale), (int) (buttonSize * scale)));
                    mColorButtons.add((DrugIdColorButton)colorButton);
                    container.addView(colorButton);
                } else if (object instanceof Shape) {
                    Shape shapeObject = (Shape) object;
                    Button shapeButton = new DrugIdShapeButton(getActivity(),
                            shapeObject);
                    shapeButton.setOnClickListener(DrugIdDescriptionFragment.this);
                    shapeButton.setText(object.getName());
                    shapeButton.setTextColor(ContextCompat.getColor(getActivity(), com.ce.view.R.color.black));
                    shapeButton.setLayoutParams(new TableRow.LayoutParams((int) (buttonSize * scale), (int) (buttonSize * scale)));
                    mShapeButtons.add((DrugIdShapeButton)shapeButton);
                    container.addView(shapeButton);
                } else if (object instanceof Form) {
                    Form formObject = (Form) object;
                    Button formButton = new DrugIdFormButton(getActivity(),
                            formObject);
                    formButton.setOnClickListener(DrugIdDescriptionFragment.this);
                    formButton.setText(object.getName());
                    formButton.setTextColor(ContextCompat.getColor(getActivity(), com.ce.view.R.color.black));
                    formButton.setLayoutParams(new TableRow.LayoutParams((int) (buttonSize * scale), (int) (buttonSize * scale)));
                    mFormButtons.add((DrugIdFormButton)formButton);
                    container.addView(formButton);
                } else {
                    Log.w("Lexicomp", "item is not a Color, Shape, or Form instance!");
                }
                row.addView(container);
            }
        }
    }

	/**
	 * When a field loses focus, its text is committed to the selection. A query starts only if the
	 * text differs from what the selection already holds, so moving through unchanged fields does
	 * not requery.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
        if(v == mImprintSideOneEditText) {
            if(!hasFocus) {
				if(!mImprintSideOneEditText.getText().toString().equals(mSelection.getImprintSide1())) {
					mSelection.setImprintSide1(mImprintSideOneEditText.getText().toString());
					updateResults();
				}
            }
        } else if(v == mImprintSideTwoEditText) {
            if(!hasFocus) {
				if (!mImprintSideTwoEditText.getText().toString().equals(mSelection.getImprintSide2())) {
					mSelection.setImprintSide2(mImprintSideTwoEditText.getText().toString());
					updateResults();
				}
            }

        }
    }

	/**
	 * The IME action on side one moves focus to side two, which commits side one through
	 * onFocusChange. On side two, it hides the keyboard and clears focus, which commits side two
	 * the same way. Returning true consumes the action.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(v == mImprintSideOneEditText) {
            mImprintSideOneEditText.clearFocus();
            mImprintSideTwoEditText.requestFocus();
        } else if (v == mImprintSideTwoEditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mImprintSideTwoEditText.clearFocus();
        }
        return true;
    }

    /**
     * Clearing focus fires onFocusChange, so calling this commits any edited imprint text and
     * starts a query if it changed.
     */
    public void clearImprintFocus() {
        if(mImprintSideOneEditText.hasFocus()) {
            mImprintSideOneEditText.clearFocus();
        }

        if(mImprintSideTwoEditText.hasFocus()) {
            mImprintSideTwoEditText.clearFocus();
        }
    }

	/**
	 * Back on either field commits its text with the same compare-then-update rule as a focus
	 * loss. Returning false lets the key still reach other handlers.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (v == mImprintSideOneEditText) {
				if (!mImprintSideOneEditText.getText().toString().equals(mSelection.getImprintSide1())) {
					mSelection.setImprintSide1(mImprintSideOneEditText.getText().toString());
					updateResults();
				}
            } else if (v == mImprintSideTwoEditText) {
				if (!mImprintSideTwoEditText.getText().toString().equals(mSelection.getImprintSide2())) {
					mSelection.setImprintSide2(mImprintSideTwoEditText.getText().toString());
					updateResults();
				}
            }
        }
        return false;
    }

    /**
     * Gives the clear buttons a gray highlight on touch-down and a transparent background on
     * release. Returning false leaves the event unconsumed, so the click listener still fires.
     */
    private static class ButtonSelectionListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(0xFFCCCCCC);
                    v.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(0x00000000);
                    v.invalidate();
                    break;
            }
            return false;
        }
    };

    /**
     * Any click first cancels a running update, and a cancelled update is always started again,
     * since its query may still mark the results valid. A color button toggles, and can always be
     * deselected, but is selected only while its color is available. Shape and form each allow a
     * single choice: tapping the current one clears it, and tapping another replaces it only if
     * that one is available. The comparisons use ==, so the buttons must hold the same instances
     * the selection returns.
     */
    public void onClick(View v) {
		// Read before cancelling, because it records whether a query was in flight; the requery
		// decision at the end of the method depends on it.
		boolean wasUpdating = isAsyncTaskPendingOrRunning();
		cancelOngoingUpdateTask();
        if(v instanceof DrugIdColorButton) {
            DrugIdColorButton button = (DrugIdColorButton)v;
            boolean isAvailable = button.isColorAvailable();
            boolean wasSelected = button.isSelectedColor();
            if(isAvailable || wasSelected) {
                button.setSelectedColor(!wasSelected);
				mSelection.setResultValidity(true);
            }
        } else if(v instanceof DrugIdShapeButton) {
            DrugIdShapeButton button = (DrugIdShapeButton)v;
            Shape buttonShape = button.getShape();
            if(buttonShape == mSelection.getSelectedShape()) {
                mSelection.setSelectedShape(null);
                button.setSelected(false);
            } else {
                if(buttonShape.isAvailable()) {
                    mSelection.setSelectedShape(buttonShape);
                    button.setSelected(true);
                }
            }
        } else if(v instanceof DrugIdFormButton) {
            DrugIdFormButton button = (DrugIdFormButton)v;
            Form buttonForm = button.getForm();
            if(buttonForm == mSelection.getSelectedForm()) {
                mSelection.setSelectedForm(null);
                button.setSelected(false);
            } else {
                if(buttonForm.isAvailable()) {
                    mSelection.setSelectedForm(buttonForm);
                    button.setSelected(true);
                }
            }
        } else if (v instanceof TextView) { //Only textview should be the results button in this section

            // Below the minimum search requirement, the selection's own message is shown in a
            // dialog; otherwise usage is logged and the result screen opens. The early return
            // skips the requery logic below.
            if (!mSelection.doesMeetMinimumSearchRequirement()) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getResources().getString(R.string.drugid_title));
                alertDialog.setMessage(mSelection.getDoesNotMeetMinimumSearchRequirementMessage(getResources()));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();

            } else {
                mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.drugidAnalyzeTapped());
                Intent intent = new Intent(getActivity(), DrugIDResultActivity.class);
                // The extra names only the kind of selection; the selection object itself goes
                // through the application object on the next line.
                intent.putExtra("selectionType", "descriptionSelection");
                mApplication.setDrugIdDescriptionSelection(mSelection);
                startActivity(intent);
            }
            return;

        }

        // A new query starts when an update was cancelled or the selection reports its results as
        // invalid.
        if(wasUpdating || mSelection.isInvalidResults()) {
            updateResults();
        }
	}

    /**
     * Drives the activity's indeterminate progress indicator opposite to enabled. The label is
     * enabled only when enabling with at least one result; while disabled it shows the label text
     * followed by "...". Because && short-circuits, disabling never reads mSelection, which is
     * still null when the create task starts.
     */
    public void setEnabledUIDuringBackgroundTask(boolean enabled) {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(!enabled);

        if(mResultTextView != null) {
            if (enabled && mSelection.getResultCount() > 0) {
                mResultTextView.setEnabled(true);
            } else {
                mResultTextView.setEnabled(false);
            }

            if(!enabled) {
                mResultTextView.setText(String.format("%s ...", getActivity().getString(R.string.drug_id_matches_label)));
            }
        }
    }

    /**
     * Adopts the given selection, then restyles every known button. Colors recompute their own
     * state. A shape or form is marked selected only when it is the same instance as the
     * selection's choice.
     */
    public void refreshUIForSelectionState(DrugIdDescriptionSelection selection) {
        mSelection = selection;
        for (DrugIdColorButton button : mColorButtons) {
            button.updateColorState();
        }
        for (DrugIdShapeButton button : mShapeButtons) {
            if(button.getShape() == mSelection.getSelectedShape()) {
                button.updateShapeState(true);
            } else {
                button.updateShapeState(false);
            }
        }
        for (DrugIdFormButton button : mFormButtons) {
            if(button.getForm() == mSelection.getSelectedForm()) {
                button.updateFormState(true);
            } else {
                button.updateFormState(false);
            }
        }

		// With nothing selected, the label reads the label text followed by "..."; otherwise it
		// shows the count, e.g. the label text followed by 12.
		String resultsString = "...";
		if (mSelection.isSomethingSelected()){
			resultsString = mSelection.getResultCount() + "";
		}
        mResultTextView.setText(String.format("%s %s", DrugIdDescriptionFragment.this.getActivity().getString(R.string.drug_id_matches_label), resultsString));
    }

    /**
     * Clearing the lists first keeps them limited to the buttons of this build, so refreshes do
     * not touch buttons from an earlier view. The refresh then applies selection states and the
     * label.
     */
    public void initUIForSelectionState(DrugIdDescriptionSelection selection) {
        mSelection = selection;
        mColorButtons.clear();
        mShapeButtons.clear();
        mFormButtons.clear();

        generateTableLayout(mSelection.getColors(), mColorTableLayout);
        generateTableLayout(mSelection.getShapes(), mShapeTableLayout);
        generateTableLayout(mSelection.getForms(), mFormTableLayout);

        refreshUIForSelectionState(selection);
    }

    /**
     * Runs the database query against the shared selection on UPDATE_EXECUTOR. The UI is disabled
     * in onPreExecute and re-enabled either after a refresh in onPostExecute or, when cancelled,
     * by onCancelled.
     */
    private static class UpdateDrugIdDescriptionSelectionTask extends ThreadPoolAsyncTask<Void, Void, Void> {
        private WeakReference<DrugIdDescriptionFragment> fragmentRef;
        private DrugIdDatabase mDrugIdDatabase;
        private DrugIdDescriptionSelection mSelection;
		
		public UpdateDrugIdDescriptionSelectionTask(DrugIdDescriptionFragment fragment, 
													DrugIdDescriptionSelection selection) {
			fragmentRef = new WeakReference<DrugIdDescriptionFragment>(fragment);
			// Resolved here on the UI thread, so doInBackground never needs the fragment or its
			// activity, which may be gone by then.
			mDrugIdDatabase = ((LexiApplication)fragment.getActivity().getApplication()).getAccountManager().getDrugIdDatabase();
			mSelection = selection;
		}		

        @Override
        protected void onPreExecute() {
            DrugIdDescriptionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setEnabledUIDuringBackgroundTask(false);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(isCancelled()) {
                return null;
            }

            // The query changes mSelection in place and returns nothing; onPostExecute reads the
            // new state from the same object the fragment holds.
            mDrugIdDatabase.updateSelection(mSelection);

            if(isCancelled()) {
                return null;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected void onPostExecute(Void aVoid) {
            DrugIdDescriptionFragment fragment = fragmentRef.get();
            // Skips the refresh when the fragment was collected or detached, because the refresh
            // needs getActivity for the label strings.
            if (isCancelled() || fragment == null || fragment.getActivity() == null) {
                return;
            }

            fragment.refreshUIForSelectionState(mSelection);
            fragment.setEnabledUIDuringBackgroundTask(true);
        }

        @Override
        protected void onCancelled() {
            // Re-enables the controls without refreshing the buttons or the count; the next
            // query's completion does that.
            DrugIdDescriptionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            fragment.setEnabledUIDuringBackgroundTask(true);
        }
    }

    /**
     * Builds a fresh selection and its initial result count in the background, then has the
     * fragment build its grids. It runs on the shared thread pool via executeOnThreadPool, not on
     * UPDATE_EXECUTOR, and has no cancellation path.
     */
    private static class CreateDrugIdDescriptionSelection extends ThreadPoolAsyncTask<Void, Void, DrugIdDescriptionSelection> {
        private WeakReference<DrugIdDescriptionFragment> fragmentRef;
        private DrugIdDatabase mDrugIdDatabase;

        public CreateDrugIdDescriptionSelection(DrugIdDescriptionFragment fragment) {
            fragmentRef = new WeakReference<DrugIdDescriptionFragment>(fragment);
            mDrugIdDatabase = ((LexiApplication) fragment.getActivity().getApplication()).getAccountManager().getDrugIdDatabase();
        }

        @Override
        protected void onPreExecute() {
            DrugIdDescriptionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setEnabledUIDuringBackgroundTask(false);
            }
        }

        @Override
        protected DrugIdDescriptionSelection doInBackground(Void... voids) {
            // Both database calls run here off the UI thread; the selection reaches the fragment
            // only through onPostExecute.
            DrugIdDescriptionSelection selection = mDrugIdDatabase.createDrugIdDescriptionSelection();
            mDrugIdDatabase.updateResultCountForSelection(selection);

            return selection;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(DrugIdDescriptionSelection selection) {
			DrugIdDescriptionFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            // Fills the table layouts that onCreateView stored, then enables the label if the
            // initial count is above zero.
            fragment.initUIForSelectionState(selection);
            fragment.setEnabledUIDuringBackgroundTask(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reached when state was restored but the retained instance did not survive, so onCreate
        // skipped building the selection and it is built here instead.
        if(savedInstanceState != null && mSelection == null) {
            new CreateDrugIdDescriptionSelection(DrugIdDescriptionFragment.this).executeOnThreadPool();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.drugid_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The clear item is recognised by its title text, not its id. Every item, handled or not,
        // is reported as consumed by returning true.
        String title = (String) item.getTitle();
        if(title != null &&  title.equals(getResources().getString(R.string.clear_button_text))) {
            DrugIdDescriptionFragment.this.clearAll();
        } else {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // app icon in action bar clicked; go home or back to parent
                getActivity().onBackPressed();
            }
        }
        return true;
    }

    /**
     * Cancels first so a running query is asked to stop before the selection is reset. Emptying
     * the fields also hides both clear buttons through the text watchers, and updateResults then
     * queries for the empty selection.
     */
    private void clearAll() {
        cancelOngoingUpdateTask();
        
        mSelection.clearSelection();
        mImprintSideOneEditText.setText("");
        mImprintSideTwoEditText.setText("");
        updateResults();
    }

    /**
     * Copies both fields into the selection before querying, so text typed but not yet committed
     * by a focus loss or back key is still included.
     */
    public void updateResults() {
        mSelection.setImprintSide1(mImprintSideOneEditText.getText().toString());
        mSelection.setImprintSide2(mImprintSideTwoEditText.getText().toString());
        cancelOngoingUpdateTask();
        
        UpdateDrugIdDescriptionSelectionTask updateResultTask = new UpdateDrugIdDescriptionSelectionTask(DrugIdDescriptionFragment.this, mSelection);
        this.updateResultTask = new WeakReference<>(updateResultTask);
        // executeOnExecutor runs onPreExecute immediately on this thread, so the UI is disabled
        // before this method returns, even while the task waits behind an earlier one.
        updateResultTask.executeOnExecutor(UPDATE_EXECUTOR);
    }

    /**
     * True only while the referenced task still exists and has not reached FINISHED; a cancelled
     * task counts as running until its onCancelled has run.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return (updateResultTask != null && updateResultTask.get() != null && updateResultTask.get().getStatus() != AsyncTask.Status.FINISHED);
    }
}
