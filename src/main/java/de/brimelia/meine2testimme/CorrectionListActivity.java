package de.brimelia.meine2testimme;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.brimelia.meine2testimme.contents.VoiceCorrections;

/**
 * Lists the voice corrections; a click edits one, Add in the menu makes a new one, both in a
 * {@link CorrectionEditFragment}.
 */
public class CorrectionListActivity extends ListActivity {

	private MyArrayAdapter mAdapt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter holds VoiceCorrections.entries itself, so changes to it show on refresh.
		mAdapt=new MyArrayAdapter(this, R.layout.correction_row, VoiceCorrections.entries);
		setListAdapter(mAdapt);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CorrectionEditFragment edit=new CorrectionEditFragment();
		// The position indexes VoiceCorrections.entries directly, which works because the adapter
		// shows that same list in the same order.
		edit.setArguments(VoiceCorrections.entries.get(position));
		edit.show(getFragmentManager(), "CORRECTION");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.correction_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.action_add) {
			new CorrectionEditFragment().show(getFragmentManager(), "CORRECTION");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called after the edit dialog changes VoiceCorrections.entries, so the rows redraw, including
	 * a new last row after Add.
	 */
	public void updateContents() {
		mAdapt.notifyDataSetChanged();
	}
}
