/*
 * Edits an email signature made of a title, name and telephone number that live in the
 * application's SettingsStore. The constructor loads the three values to build the preference's
 * title line. Each time the dialog opens, onBindDialogView reloads them into three EditText
 * fields, and onDialogClosed writes the edited text back and rebuilds the title only when the
 * dialog is confirmed.
 */
package com.torretro.android.core.model.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torretro.android.core.AppResources;
import com.torretro.android.core.data.SettingsStore;
import com.torretro.android.core.model.LexiApplication;

public class EmailSignaturePreference extends DialogPreference
{
	private Context context;
	/**
	 * Set in onBindDialogView and read in onDialogClosed, so the dialog must be bound before it
	 * closes.
	 */
	private EditText titleField;
	private EditText nameField;
	private EditText telephoneField;
	private String title;
	private String name;
	private String telephone;

	public EmailSignaturePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setDialogLayoutResource(AppResources.layout.email_signature_preference);

		this.context = context;

		// The equals checks below need the store to return non-null strings; all three empty means
		// no signature is saved.
		SettingsStore store = ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore();

		title = store.getSignatureTitle();
		name = store.getSignatureName();
		telephone = store.getSignatureTelephone();

		// With title "Dr", name "Jones" and telephone "555-0100", the title is "Dr Jones" over
		// "555-0100"; with only a telephone set, the first line is a single space.
		if (title.equals("") && name.equals("") && telephone.equals(""))
			setTitle(((LexiApplication) context.getApplicationContext()).getResources().getString(AppResources.string.signature_not_created));
		else
			setTitle(title + " " + name + "\n" + telephone);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		// Reloading on every bind means text typed into a cancelled dialog is gone when it
		// reopens.
		SettingsStore store = ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore();

		title = store.getSignatureTitle();
		name = store.getSignatureName();
		telephone = store.getSignatureTelephone();

		titleField = (EditText) view.findViewById(AppResources.id.emailSignatureTitle);
		nameField = (EditText) view.findViewById(AppResources.id.emailSignatureName);
		telephoneField = (EditText) view.findViewById(AppResources.id.emailSignatureTelephone);

		titleField.setText(title);
		nameField.setText(name);
		telephoneField.setText(telephone);

		super.onBindDialogView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		LinearLayout layout = null;

		try
		{
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// If inflation throws, the error is logged and null is returned as the row view.
			layout = (LinearLayout) mInflater.inflate(AppResources.layout.email_signature_preference_layout, parent, false);
		}
		catch (Exception e)
		{
			Log.e("EMAIL_SIGNATURE_PREFERENCE", "Error creating seek bar preference", e);
		}

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		// Read before the result is checked but used only on confirm; a cancel leaves the store
		// and title unchanged.
		String newTitle = titleField.getText().toString();
		String newName = nameField.getText().toString();
		String newTelephone = telephoneField.getText().toString();

		if (positiveResult)
		{
			SettingsStore store = ((LexiApplication) context.getApplicationContext()).getDataManager().getSettingsStore();

			store.setSignatureTitle(newTitle);
			store.setSignatureName(newName);
			store.setSignatureTelephone(newTelephone);

			// Same layout as the constructor, with the placeholder shown when all three fields
			// are empty.
			if (newTitle.equals("") && newName.equals("") && newTelephone.equals(""))
				setTitle(((LexiApplication) context.getApplicationContext()).getResources().getString(AppResources.string.signature_not_created));
			else
				setTitle(newTitle + " " + newName + "\n" + newTelephone);
		}
	}
}
