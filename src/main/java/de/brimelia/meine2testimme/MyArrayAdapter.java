/*
 * Backs a list with the given JSONObject entries and builds each row from the layout resource
 * passed in. The same list goes to the superclass and into entries, so the adapter counts and
 * shows the same objects.
 */
package de.brimelia.meine2testimme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Shows the match and replace values of each correction entry in a row.
class MyArrayAdapter extends ArrayAdapter<JSONObject> {
	private final Context context;
	private final int layout;
	private final List<JSONObject> entries;

	public MyArrayAdapter(Context context, int layout, List<JSONObject> entries) {
		super(context, layout, entries);
		this.context = context;
		this.layout = layout;
		this.entries = entries;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(layout, parent, false);
		TextView text=((TextView)rowView.findViewById (R.id.textView1));
		// If "match" is missing, the exception also skips the replace text, so textView3 keeps its
		// inflated content.
		try {
			text.setText (entries.get(position).getString("match"));
			TextView textRepl=((TextView)rowView.findViewById (R.id.textView3));
			textRepl.setText (entries.get (position).getString("replace"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowView;
	}
	
	
}
