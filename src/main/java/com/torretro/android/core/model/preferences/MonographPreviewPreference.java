/*
 * Shows a fixed sample monograph section in a WebView to preview the stored style sheet and font
 * size. The constructor records both settings from the SettingsStore. onBindView finds the
 * WebView, loads the page and hands this preference to PreferencesActivity and SeekBarPreference.
 * refresh compares the stored settings with the recorded ones and updates only what changed.
 */
package com.torretro.android.core.model.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.torretro.android.core.AppResources;
import com.torretro.android.core.activity.PreferencesActivity;
import com.torretro.android.core.model.LexiApplication;

public class MonographPreviewPreference extends Preference implements Refreshable
{
	private Context context;
	private WebView webView;
	private int fontSize;
	/**
	 * Style sheet name the page was last loaded with; refresh compares names, so changed content
	 * under the same name is not reloaded.
	 */
	private String lastSetting;

	// Sample monograph section rendered with the current style sheet
	private String buildHtml()
	{
		// The stored style sheet's content is inlined into the style element on each call, so a
		// reload picks up the current sheet.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<html>"
					+ "<head>"
						+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
						+ "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>"
						+ "<style type=\"text/css\">"
						+ ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getStyleSheetContent()
						+ "</style>"
					+ "<a name=\"f186\">"
						+ "<div id=\"h186\" class=\"headerExpanded\" onclick=\"collapse(f186); toggleHeaderExpanded(h186);\"><span class=\"fieldname\">Brand Names: U.S.</span></div></a>"
						+ "<div class=\"content\" id=\"f186\">"
							+ "<div id=\"ubnlist\" class=\"list\">"
								+ "<ul>"
									+ "<li>A and D Original [OTC]</li>"
									+ "<li>Baza Clear [OTC]</li>"
									+ "<li>Sween Cream [OTC]</li>"
								+ "</ul>"
							+ "</div>"
						+ "</div>"
					+ "</body>"
				+ "</html>";
	}

	@Override
	public void refresh()
	{
		// Uses webView, so onBindView must have run first.
		int newSize = ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getFontSize();
		// A new size only changes the WebView's default font size; the page is not reloaded.
		if (newSize != fontSize)
		{
			fontSize = newSize;
			webView.getSettings().setDefaultFontSize(fontSize);
		}

		String cssFile = ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore().getStyleSheetName();
		if (!lastSetting.equals(cssFile))
		{
			lastSetting = cssFile;
			webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);
		}
	}

	public MonographPreviewPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		fontSize = ((LexiApplication) this.context.getApplicationContext()).getDataManager().getSettingsStore().getFontSize();
		lastSetting = ((LexiApplication) this.context.getApplicationContext()).getDataManager().getSettingsStore().getStyleSheetName();
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		// A missing or mistyped monographPreview view throws here; the failure is only logged and
		// neither listener is registered.
		try
		{
			webView = (WebView) view.findViewById(AppResources.id.monographPreview);
			webView.getSettings().setDefaultFontSize(fontSize);
			webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);

			PreferencesActivity.setChangeListener(this);
			SeekBarPreference.setChangeListener(this);
		}
		catch (Exception e)
		{
			Log.e("MonographPreviewPreference", "Error binding view: " + e.toString());
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		LinearLayout layout = null;

		try
		{
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// On failure the error is logged and null is returned.
			layout = (LinearLayout) mInflater.inflate(AppResources.layout.monograph_preview_preference, parent, false);
		}
		catch (Exception e)
		{
			Log.e("MongraphPreviewPreference", "Error creating seek bar preference", e);
		}

		return layout;
	}
}
