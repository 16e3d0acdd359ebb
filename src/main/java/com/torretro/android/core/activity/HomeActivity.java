/*
 * Runs the home screen. onCreate starts crash reporting and analytics unless a debugger is
 * attached and finishes early when launched as an extra launcher entry. It then either opens the
 * crash reporter with request code 4 or builds the home grid. setupHome chooses between
 * registration, with request code 1, and startup messages, and onActivityResult continues that
 * path when those screens return. The grid adapter draws one gradient button per visible button
 * name, and a touch listener highlights a pressed button and opens its screen on release.
 */
package com.torretro.android.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torretro.android.core.EventHandler;
import com.torretro.android.core.R;
import com.torretro.android.core.data.ProductStore;
import com.torretro.android.core.model.LexiApplication;

import io.fabric.sdk.android.Fabric;

import java.util.EventObject;
import java.util.List;

public class HomeActivity extends FragmentActivity implements EventHandler {

	private LexiApplication app;
	/**
	 * Assigned only in setupHome. showStartupMessages, showUpdateScreen and the registration
	 * result path all use it, so they must run after setupHome.
	 */
	private ProductStore productStore;
	private LifecycleHelper lifecycleHelper;

	// ---------------------------------------------------------------------------------
	// Lifecycle methods

	/**
	 * onCreate - Lifecycle method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Crash reporting and analytics are skipped while a debugger is attached; the Answers
        // calls later in this method use the same test.
        if (!Debug.isDebuggerConnected())
        {
            Fabric.with(this, new Crashlytics());
            // Specify an expected event used to track user actions
            Answers.getInstance().logCustom(new CustomEvent("Device Type")
                    .putCustomAttribute("mfg", Build.MANUFACTURER)
                    .putCustomAttribute("model", Build.MODEL));
        }

        // Created before the root check so onDestroy can call destroy() even when the activity
        // finishes early below.
        lifecycleHelper = new LifecycleHelper(this);

		// need to check if this is really the root activity
		if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent() != null
				&& getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			// Reached when a MAIN launcher intent arrives while another activity is already the
			// root of this task, so finishing avoids stacking a second home screen.
			Log.w("Lexicomp", "Main Activity is not the root.  " + "Finishing Main Activity instead of launching.");
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.home);

		lifecycleHelper = new LifecycleHelper(this);
		app = (LexiApplication) getApplication();

		app.initialize();

		// Check for crashes before setting up the home screen
		if (app.getCrashReporter().hasPendingCrash()) {
			// Request code 4 makes onActivityResult call setupHome, so the home grid is built only
			// after the crash reporter closes.
			startActivityForResult(new Intent(this, CrashReporterActivity.class), 4);
		} else {
			setupHome();

            if (!Debug.isDebuggerConnected())
            {
                Answers.getInstance().logCustom(new CustomEvent("Home")
                        .putCustomAttribute("Action", "Open"));
                Answers.getInstance().logCustom(new CustomEvent("Screen Views")
                        .putCustomAttribute("Screen", "Home"));
            }
		}
	}

	// ---------------------------------------------------------------------------------
	// private methods

    private void setupHome() {
		productStore = app.getProductStore();

		// Force product load
		productStore.loadProducts();

		app.initialize();

		// Re-inflates the layout, so each call to setupHome, including the one after the crash
		// reporter, gets a new grid and adapter.
		setContentView(R.layout.home);

		GridView gvHomeLayout = (GridView) findViewById(R.id.home_layout);
		gvHomeLayout.setAdapter(new HomeButtonAdapter(this));

		Fragment retainedFragment = getSupportFragmentManager().findFragmentByTag("home");

		// Read after loadProducts above, so the check reflects the loaded products.
		boolean hasProducts = productStore.hasProducts();
		boolean completedReg = app.isRegistrationCompleted();

		// A fragment tagged home is added by startRegistration and kept across configuration
		// changes, so finding it means registration was already started and must not be launched
		// again.
		boolean showRegistrationFragment = retainedFragment == null;

		// Example: with no fragment, no products and registration not completed, registration
		// opens; if any one of those differs, the app is marked started and startup messages are
		// shown.
		if (showRegistrationFragment && !hasProducts && !completedReg) {
			startRegistration();
		} else {
            app.markStarted();
            showStartupMessages();
		}
	}

	private void startRegistration() {
        app.markStarted();

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment registrationFragment = new RetainedFragment();
		// The fragment has no view and serves only as the marker that setupHome looks for.
		fragmentManager.beginTransaction().add(registrationFragment, "home").commit();

		// Request code 1 is handled in onActivityResult, which either shows startup messages or
		// finishes.
		startActivityForResult(new Intent(HomeActivity.this, RegistrationActivity.class), 1);
	}

	private void showStartupMessages() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean updateScreenShown = false;

		// Defaults to true, so the first run clears the flag and shows the update screen once;
		// updateScreenShown then stops a second opening below.
		if (prefs.getBoolean("showtutorialmessages", true)) {
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("showtutorialmessages", false);
			e.apply();

			showUpdateScreen();
			updateScreenShown = true;
		}

		productStore.checkProducts();

		// When the app is up to date or the screen was already shown, only the grid is refreshed.
		// Otherwise the update screen path runs, which also refreshes the grid.
		if (app.isUpToDate() || updateScreenShown) {
			refreshGrid();
		} else {
			showUpdateScreen();
		}
	}

	/**
	 * Refreshes the grid and opens the update screen with a message for the current account state
	 */
	private void showUpdateScreen() {
		// The grid is refreshed even when the method returns without opening a screen.
		refreshGrid();

		Intent updateIntent = null;

		// With an account the screen opens only when no products are active; without one it opens
		// only if the allow_add_products resource is true.
		if (productStore.hasAccount()) {
			List<?> activeProducts = productStore.getActiveProducts(false, false);

			if (activeProducts.size() > 0) {
				return;
			}
			updateIntent = new Intent(this, UpdateActivity.class);
			updateIntent.putExtra("showMessage", "AccountSync");
		} else {
			if (!getResources().getBoolean(R.bool.allow_add_products)) {
				return;
			}
			updateIntent = new Intent(this, UpdateActivity.class);
			updateIntent.putExtra("showMessage", "NoActiveProducts");
			// CLEAR_TOP removes activities above an existing UpdateActivity in the task instead of
			// stacking another one on top.
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(updateIntent);
	}

	/**
	 * Assumes setupHome has put a HomeButtonAdapter on the grid; before that the adapter is null.
	 */
	private void refreshGrid() {
		((HomeButtonAdapter) ((GridView) findViewById(R.id.home_layout)).getAdapter()).notifyDataSetChanged();
	}

	// ---------------------------------------------------------------------------------
	// public methods

	@Override
	public boolean handleEvent(EventObject event) {
		return lifecycleHelper.dispatchEvent(event);
	}

	// ---------------------------------------------------------------------------------
	// protected methods

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes match those given to startActivityForResult: 1 for registration and 4 for
		// the crash reporter.
		switch (requestCode) {
			case 1: // registration screen
				// RESULT_OK or a result code of 2 continues to startup messages; any other code,
				// including RESULT_CANCELED, finishes the home screen.
				switch (resultCode) {
					case Activity.RESULT_OK:
					case 2:
						break;
					default:
						finish();
						return;
				}
				showStartupMessages();
				break;
			case 4: // crash reporter screen
				// Runs whatever result the crash reporter returns.
				setupHome();
				break;
			default:
				break;
		}
	}

	/**
	 * onDestroy Lifecycle Method
	 */
	@Override
	public void onDestroy() {
		lifecycleHelper.destroy();
		super.onDestroy();
	}

	/**
	 * onResume - Lifecycle method
	 */
	@Override
	public void onResume() {
		super.onResume();

		GridView homeLayout = (GridView) findViewById(R.id.home_layout);
		// Both null checks are needed, because the grid has no adapter until setupHome runs, for
		// example while the crash reporter is pending.
		HomeButtonAdapter adapter = homeLayout == null ? null : (HomeButtonAdapter) homeLayout.getAdapter();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		lifecycleHelper.start();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		lifecycleHelper.stop();
		super.onStop();
	}

	// ---------------------------------------------------------------
	// Local Classes

	/**
	 * HomeButtonAdapter
	 * 
	 */
	public class HomeButtonAdapter extends BaseAdapter {

		private Context context;

		HomeButtonAdapter(Context c) {
			context = c;
		}

		/**
		 * Matches the label at buttonId against each button's string resource. A position past the
		 * end of the list becomes an empty label, and any label with no match opens nothing.
		 */
		void openScreen(int buttonId) {
			Intent intent = null;

			List<String> visibleButtons = app.getVisibleButtons();
			String buttonDescription = visibleButtons.size() > buttonId ? visibleButtons.get(buttonId) : "";

			if (buttonDescription.equals(getResources().getString(R.string.home_library_button_text))) {
				intent = new Intent(HomeActivity.this, LibraryActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_interact_button_text))) {
				intent = new Intent(HomeActivity.this, InteractActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_drugid_button_text))) {
				intent = new Intent(HomeActivity.this, DrugIDActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_calc_button_text))) {
				intent = new Intent(HomeActivity.this, CalcActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_ivc_button_text))) {
				intent = new Intent(HomeActivity.this, IVCompatActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_update_button_text))) {
				intent = new Intent(HomeActivity.this, UpdateActivity.class);
			} else if (buttonDescription.equals(getResources().getString(R.string.home_info_button_text))) {
				intent = new Intent(HomeActivity.this, InfoActivity.class);
			}

			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}

		@Override
		public int getCount() {
			// Reads the list on each call, so notifyDataSetChanged picks up changes to the visible
			// buttons.
			return app.getVisibleButtons().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.home_screen_button, null);
			}

			int start = Color.rgb(0, 0, 0);
			int end = Color.rgb(0, 0, 0);

			// Positions 0 to 6 each get their own top and bottom colours; position 7 and above
			// stay black to black.
			switch (position) {
				case 0:
					start = Color.rgb(146, 238, 114);
					end = Color.rgb(61, 152, 17);
					break;
				case 1:
					start = Color.rgb(244, 191, 78);
					end = Color.rgb(186, 115, 4);
					break;
				case 2:
					start = Color.rgb(217, 117, 223);
					end = Color.rgb(146, 15, 158);
					break;
				case 3:
					start = Color.rgb(208, 223, 32);
					end = Color.rgb(165, 167, 17);
					break;
				case 4:
					start = Color.rgb(116, 207, 250);
					end = Color.rgb(7, 130, 208);
					break;
				case 5:
					start = Color.rgb(234, 79, 79);
					end = Color.rgb(189, 47, 47);
					break;
				case 6:
					start = Color.rgb(134, 117, 238);
					end = Color.rgb(73, 35, 215);
					break;
				default:
					break;
			}

			// The gradient spans the top 150 pixels, and below that the end colour is clamped.
			Drawable background = new GradientShapeDrawable(start, end, 150);

			if (android.os.Build.VERSION.SDK_INT >= 16)
				view.setBackground(background);
			else
				view.setBackgroundDrawable(background);

			// A new listener per bind captures the current position, so a recycled view opens the
			// screen for its new position.
			view.setOnTouchListener(new PressHighlightListener(this, position));

			List<String> visibleButtons = app.getVisibleButtons();

			ImageView homeButton = ((ImageView) view.findViewById(R.id.image));
			homeButton.setScaleType(ImageView.ScaleType.CENTER);
			homeButton.setPadding(4, 15, 4, 40);

			if (visibleButtons.size() > position) {
				homeButton.setImageResource(app.getButtonIcon(visibleButtons.get(position)));
			}

			TextView homeButtonText = (TextView) view.findViewById(R.id.imageTick);
			homeButtonText.setEnabled(true);
			homeButtonText.setPadding(2, 0, 2, 10);
			homeButtonText.setVisibility(View.VISIBLE);
			homeButtonText.setTextColor(getResources().getColor(android.R.color.white));
			homeButtonText.setText(visibleButtons.get(position));

			return view;
		}
	}

	/**
	 * Holds no view. setRetainInstance keeps the same instance through configuration changes, so
	 * setupHome can find it by tag after a rotation.
	 */
	public static class RetainedFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

	}

	/**
	 * PressHighlightListener
	 * 
	 */
	private static class PressHighlightListener implements View.OnTouchListener {

		/**
		 * Set on ACTION_DOWN and restored on ACTION_UP or ACTION_CANCEL.
		 */
		Drawable previousBackground;
		GradientShapeDrawable highlightDrawable = new GradientShapeDrawable(Color.rgb(54, 40, 255),
				Color.rgb(10, 0, 165), 150);

		private int position;
		private HomeButtonAdapter adapter;

		PressHighlightListener(HomeButtonAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					previousBackground = view.getBackground();

					if (android.os.Build.VERSION.SDK_INT >= 16)
						view.setBackground(highlightDrawable);
					else
						view.setBackgroundDrawable(highlightDrawable);

					view.invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
					if (android.os.Build.VERSION.SDK_INT >= 16)
						view.setBackground(previousBackground);
					else
						view.setBackgroundDrawable(previousBackground);

					view.invalidate();
					break;
				// An up event restores the background and opens the screen, wherever the finger
				// was lifted.
				case MotionEvent.ACTION_UP:
					if (android.os.Build.VERSION.SDK_INT >= 16)
						view.setBackground(previousBackground);
					else
						view.setBackgroundDrawable(previousBackground);

					view.invalidate();
					adapter.openScreen(position);
					break;
				default:
					break;
			}
			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
			// coming to this listener.
			return true;
		}
	}

	/**
	 * GradientShapeDrawable
	 * 
	 * @description: Shape drawable with support for gradients
	 */
	private static class GradientShapeDrawable extends ShapeDrawable {
		private Paint fillPaint, strokePaint;

		GradientShapeDrawable(int startColor, int endColor, int height) {
			// Eight radii give each of the four corners an x and a y radius of 40.
			super(new RoundRectShape(new float[] { 40, 40, 40, 40, 40, 40, 40, 40 }, null, null));

			fillPaint = getPaint();
			// A vertical gradient runs from y 0 to height and is clamped to the end colour beyond
			// it.
			fillPaint.setShader(new LinearGradient(0f, 0f, 0f, height, new int[] { startColor, endColor }, null,
					Shader.TileMode.CLAMP));

			// Copies the fill paint, then turns the copy into a 10-pixel anti-aliased outline.
			strokePaint = new Paint(fillPaint);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(10);
			strokePaint.setColor(0xFF888888);
			strokePaint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			// The fill is drawn first so the outline sits on top of it.
			shape.draw(canvas, paint);
			shape.draw(canvas, strokePaint);
		}
	}

}
