/*
 * Wires the launcher screen together. On create it loads the corrections, the history and the tag
 * store, fills the tag list from TagContents.getTags and shows the detail fragment for the tag
 * named by R.string.lastused. Speak sends the editor text to TTSActivity.speakOut, records and
 * saves it in History, then refreshes through updateContents; Store opens a StoreTextFragment on
 * the editor text. mActTag remembers the tag whose texts are shown, so the selection can be
 * restored after the tag list is rebuilt.
 */
package de.brimelia.meine2testimme;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import de.brimelia.meine2testimme.contents.History;
import de.brimelia.meine2testimme.contents.TagContents;
import de.brimelia.meine2testimme.contents.VoiceCorrections;

import java.util.ArrayList;

/**
 * The launcher: the editor with Speak and Store, the list of tags ("last used" first) and the
 * texts of the chosen tag in a {@link TagDetailFragment}.
 */
public class TagListActivity extends TTSActivity {

	private ArrayAdapter<String> mTagAdapt;
	private ListView tagList;
	/**
	 * Tag currently handed to the detail fragment; it is set only in showTag.
	 */
	private String mActTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_list);
		VoiceCorrections.loadCorrections(this);
		History.loadHistory(this);
		// The first run finds no file and starts with an empty store.
		if(!TagContents.loadContents(this))
			TagContents.setContents(this, "[]");
		tagList=(ListView)findViewById(R.id.listView2);
		// The adapter gets a copy of the tag list, so the clear and addAll in updateContents
		// change only this copy and never the list that TagContents returns.
		mTagAdapt=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, android.R.id.text1, new ArrayList<String>(TagContents.getTags()));
		tagList.setAdapter(mTagAdapt);
		// Single choice lets setItemChecked in showTag and updateContents mark exactly one tag as
		// the shown one.
		tagList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTag(mTagAdapt.getItem(position));
			}
		});
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=getEditorText();
				TTSActivity.speakOut(text);
				// The text goes into the history and is saved before updateContents, so the
				// refreshed lists include it and it is still there after a restart.
				History.addToHistory(text);
				History.storeHistory(TagListActivity.this);
				updateContents();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreTextFragment store=new StoreTextFragment();
				store.setArguments(getEditorText(), null);
				store.show(getFragmentManager(), "STORE");
			}
		});
		// The name comes from the string resource, so it matches the first entry that getTags
		// returns.
		showTag(getString(R.string.lastused));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tag_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.action_corrections:
			startActivity(new Intent(this, CorrectionListActivity.class));
			return true;
		case R.id.action_help:
			Intent help=new Intent(this, HelpActivity.class);
			help.putExtra(HelpActivity.HELP_URL, "file:///android_asset/help.html");
			startActivity(help);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getEditorText() {
		return ((EditText)findViewById(R.id.editText1)).getText().toString();
	}

	private void showTag(String tag) {
		mActTag=tag;
		// The position is looked up by value each time, because updateContents rebuilds the
		// adapter's items.
		tagList.setItemChecked(mTagAdapt.getPosition(tag), true);
		Bundle arguments=new Bundle();
		arguments.putString(TagDetailFragment.ARG_ITEM_ID, tag);
		TagDetailFragment fragment=new TagDetailFragment();
		fragment.setArguments(arguments);
		// replace swaps out any earlier detail fragment, so the container holds one at a time.
		getSupportFragmentManager().beginTransaction().replace(R.id.tag_detail_container, fragment).commit();
	}

	/**
	 * Rebuilds the tag index from the stored entries, so changed titles and tags show, and
	 * refreshes both lists; when the shown tag has no texts left, "last used" is shown instead.
	 */
	public void updateContents() {
		TagContents.convert(this);
		mTagAdapt.clear();
		mTagAdapt.addAll(TagContents.getTags());
		// For example, if the shown tag "first" had one text and that text is retagged, "first"
		// drops out of getTags, showTag builds a fresh fragment, and the return skips refreshing
		// the old one.
		if(!TagContents.getTags().contains(mActTag)) {
			showTag(getString(R.string.lastused));
			return;
		}
		tagList.setItemChecked(mTagAdapt.getPosition(mActTag), true);
		// When the tag survives, the existing fragment is refreshed in place; it is null only if
		// no fragment has been committed yet.
		TagDetailFragment fragment=(TagDetailFragment)getSupportFragmentManager().findFragmentById(R.id.tag_detail_container);
		if(fragment!=null)
			fragment.updateContents();
	}
}
