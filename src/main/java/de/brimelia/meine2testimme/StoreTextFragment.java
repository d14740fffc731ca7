/*
 * Shows a dialog to save a text with a title and space-separated tags, either as a new entry or by
 * changing an existing JSON object. setArguments supplies the text and, for an edit, the object;
 * they go into the fields after the dialog is built. On OK the object's "text", "title" and "tags"
 * are overwritten, a new object is added through TagContents.addObject, all contents are stored
 * and the hosting TagListActivity reloads. A button speaks the current text with
 * TTSActivity.speakOut.
 */
package de.brimelia.meine2testimme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.brimelia.meine2testimme.contents.TagContents;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreTextFragment extends DialogFragment {
	
	private String text;
	private JSONObject object;
	private View view;
	
	public StoreTextFragment () {
	}
	
	public void setArguments(String text, JSONObject actObject) {
		this.text=text;
		this.object=actObject;
    }
	
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the layout inflater
		view=getActivity().getLayoutInflater().inflate(R.layout.fragment_store_text, null);
		Button speak=(Button) view.findViewById(R.id.button1);
		speak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=((EditText)view.findViewById(R.id.editText3)).getText().toString();
				TTSActivity.speakOut(text);
			}
		});
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.storetext);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text=((EditText)view.findViewById(R.id.editText3)).getText().toString();
				String title=((EditText)view.findViewById(R.id.editText2)).getText().toString();
				String tags=((EditText)view.findViewById(R.id.editText1)).getText().toString();
				try {
					// added marks an object created here, so only new entries go to addObject; an
					// edited object is already held by TagContents and is changed in place.
					boolean added=false;
					if(object==null) {
						object=new JSONObject();
						added=true;
					}
					if(object!=null){
						object.put("text", text);
						object.put("title", title);
						JSONArray arr=new JSONArray();
						// StringTokenizer splits on whitespace, so "home  car" gives
						// ["home","car"] and blank input gives no tags.
						StringTokenizer st = new StringTokenizer(tags);
						while (st.hasMoreTokens()) {
							arr.put(arr.length (), st.nextToken());
						}
						// An entry with no tags gets the single tag "_", so the stored array is
						// never empty.
						if(arr.length ()==0)
							arr.put(0, "_");
						object.put("tags", arr);
					}
					if(added){
						TagContents.addObject(getActivity(), object);
					}
					
					TagContents.storeContents(getActivity());
					( (TagListActivity)getActivity()).updateContents();
				} catch(JSONException e){
					Log.e("m2s", "Exception occured: "+e.toString ());
				}

			}
		});
		builder.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		// editText3 gets the passed text, editText2 the title, and editText1 the tags joined by
		// single spaces, so ["home","car"] shows as "home car".
		Dialog dialog = builder.create();
		((EditText) view.findViewById(R.id.editText3)).setText (text);
		if(object!=null){
			String title =object.optString("title");
			((EditText) view.findViewById(R.id.editText2)).setText (title);
			JSONArray tags=object.optJSONArray("tags");
			if(tags!=null) {
				StringBuilder tagsList=new StringBuilder();
				for(int i=0; i<tags.length (); i++){
					if(tagsList.length ()>0)
						tagsList.append(" ");
					// A tag that can't be read as a string is skipped without notice.
					try {
						tagsList.append(tags.getString(i));
					} catch (JSONException e) {	}
				}
				((EditText) view.findViewById(R.id.editText1)).setText (tagsList.toString());
			}
		}
		return dialog;
	}
	
}
