/*
 * Edits the text of one note, keyed by a document id and a global id, in the account's notes
 * database. newInstance stores the two ids in the arguments, and onCreateView reads them to fetch
 * the note or start a new one. The done listener writes the text back, sets result code 4 and
 * finishes the host activity, while the cancel listener finishes without saving.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.NotesDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.Note;

public class NoteEditorFragment extends MenuFragment {
	private NotesDatabase mNotesDb;
	private EditText etNotes;
	private Note mUserNote;
	private Button btnCancel;
	private Button btnDone;
	
	/**
	 * Use this factory rather than the constructor, since onCreateView reads doc_id and global_id
	 * from the arguments.
	 */
	public static NoteEditorFragment newInstance(int docId, int globalId) {
		NoteEditorFragment f = new NoteEditorFragment();	
		Bundle args = new Bundle();
		args.putInt("doc_id", docId);
		args.putInt("global_id", globalId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opts the fragment into the options menu callbacks.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notes, null);
		Bundle args = getArguments();
		int docId = args.getInt("doc_id");
		int globalId = args.getInt("global_id");	

		mNotesDb = ((LexiApplication) getActivity().getApplication()).getAccountManager().getNotesDb();
		mUserNote = mNotesDb.getNote(docId, globalId);
		
		etNotes = (EditText) view.findViewById(R.id.etNotes);
		// With no stored note the field stays empty, and a new Note carrying both ids is prepared
		// so that Done saves it under the same key.
		if(mUserNote != null){
			etNotes.setText(mUserNote.getContent());
		} else {
			mUserNote = new Note();
			mUserNote.setDocId(docId);
			mUserNote.setGlobalId(globalId);
		}
		
		btnCancel = (Button) view.findViewById(R.id.btnNotesCancel);
		btnCancel.setOnClickListener(cancelButtonClicked);
		
		btnDone = (Button) view.findViewById(R.id.btnNotesDone);
		btnDone.setOnClickListener(doneButtonClicked);
		return view;
	}
	
	/**
	 * Hides the keyboard and closes the activity. Typed text is discarded because nothing is
	 * saved.
	 */
	public View.OnClickListener cancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNotes.getWindowToken(), 0);        	
    		getActivity().finish();
        }
    };
    
    public View.OnClickListener doneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	mUserNote.setContent(etNotes.getText().toString());
        	mNotesDb.saveNote(mUserNote);
        	Toast.makeText(getContext(), getResources().getString(R.string.note_saved), Toast.LENGTH_SHORT).show();
        	
        	((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etNotes.getWindowToken(), 0);
        	// Sets result code 4 for the activity that started this one; the cancel path sets no
        	// result.
        	getActivity().setResult(4);
    		getActivity().finish();
        }
    };
}
