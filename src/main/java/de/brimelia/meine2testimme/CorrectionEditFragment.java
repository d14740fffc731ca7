/*
 * Shows a dialog to create or edit one voice correction, a JSON entry with "match" and "replace"
 * strings. To edit, setArguments must be called with the entry before the dialog is shown; without
 * it the fields start empty and OK appends a new entry to VoiceCorrections.entries. On OK the
 * fields are written back, the corrections are stored and the hosting CorrectionListActivity
 * reloads its list. A button speaks the replacement text through TTSActivity.speakOut.
 */
package de.brimelia.meine2testimme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.brimelia.meine2testimme.contents.VoiceCorrections;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectionEditFragment extends DialogFragment {
	
	private String match, replace;
	private JSONObject object;
	private View view;

	/**
	 * If either key is missing the exception is only printed, so match or replace can stay null;
	 * object is still kept, so the dialog treats it as an edit.
	 */
	public void setArguments(JSONObject actObject) {
		try {
			match=  actObject.getString("match");
			replace=actObject.getString("replace");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		object=actObject;
    }
	
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the layout inflater
		view=getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_correction, null);
		Button speak=(Button) view.findViewById(R.id.button1);
		speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=((EditText)view.findViewById(R.id.editText1)).getText().toString();
				TTSActivity.speakOut(text);
			}
		});
		// editText2 holds the match and editText1 the replacement, the same mapping OK reads back.
		if(object!=null) {
			((EditText) view.findViewById(R.id.editText2)).setText(match);
			((EditText) view.findViewById(R.id.editText1)).setText(replace);

		}
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.correct_word);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String nmatch = ((EditText) view.findViewById(R.id.editText2)).getText().toString();
				final String nreplace = ((EditText) view.findViewById(R.id.editText1)).getText().toString();
				if(object!= null)
					try {
						// The entry is changed in place, so storing the list saves the edit
						// without adding a second entry.
						object.put ("match",nmatch);
						object.put("replace", nreplace);
						VoiceCorrections.storeCorrections(getActivity());
					} catch(JSONException e){
						e.printStackTrace();
					}
				else {
					JSONObject entry = new JSONObject ();
					try { entry.put("match", nmatch); entry.put("replace",nreplace);}
					catch(JSONException e){
						e.printStackTrace();
					}
					VoiceCorrections.entries.add(entry );
					VoiceCorrections.storeCorrections(getActivity());

				}
				((CorrectionListActivity)getActivity()).updateContents();
			}
		});
		builder.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		return builder.create();
	}

}
