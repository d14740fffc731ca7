/*
 * Lists the titles of the texts under one tag, taken from the ARG_ITEM_ID argument, inside a
 * TagListActivity. A tap puts that text into the activity's editText1. A long press opens a dialog
 * to append the text there, edit it in a StoreTextFragment, or delete it from TagContents. Texts
 * are read by list position but edited and deleted by their text, so the list order has to match
 * TagContents.getTagTitleList. updateContents reloads the list after the stored contents change.
 */
package de.brimelia.meine2testimme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.brimelia.meine2testimme.contents.TagContents;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A fragment representing a single Tag detail screen.
 * This fragment is contained in a {@link TagListActivity}.
 */
public class TagDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	private String mActTag;
	private ArrayList<String> text;
	private ArrayAdapter<String> mAdapt;
	private ListView lstView;
	/**
	 * Set by a long press so the click that follows it does not also replace the edit text; that
	 * click clears it again.
	 */
	private boolean longClick;
	private TagListActivity activity;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public TagDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		longClick=false;
		// The activity is cast once here, so this fragment works only inside a TagListActivity.
		activity=(TagListActivity)getActivity();
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			mActTag=getArguments().getString(ARG_ITEM_ID);
		}
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lstView=((ListView)getView().findViewById (R.id.listView1));
		text=new ArrayList<String>();
		mAdapt=new  ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, text);
		lstView.setAdapter (mAdapt);
		lstView.setChoiceMode (ListView.CHOICE_MODE_SINGLE);
		// With no tag argument the list stays empty.
		if(mActTag!=null)
			fillEntries();
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap replaces the whole content of editText1, while Choose in the long-press
				// dialog appends instead.
				if(!longClick)
					((TextView)activity.findViewById(R.id.editText1)).setText (TagContents.getText(mActTag, position));
				longClick=false;
			}
		});
		lstView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Keep the pressed entry for the dialog buttons, which run after this method has
			// returned.
			private int curPosition;
			private String curText;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog opens only while the tag exists in TagContents; otherwise the long
				// press does nothing apart from the click that follows.
				if(TagContents.hasTag(mActTag)){
					longClick=true;
					curPosition=position;
					curText=TagContents.getText(mActTag, position);
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.edit_text);
					StringBuffer mesg=new StringBuffer (getString(R.string.your_text));
					mesg.append("\n'");
					mesg.append(curText);
					mesg.append("'\n");
					mesg.append(getString (R.string.decidetext));
					builder.setMessage(mesg);
					builder.setNegativeButton(R.string.choose, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((TextView)activity.findViewById(R.id.editText1)).append (TagContents.getText(mActTag, curPosition));
						}
					});							
					builder.setNeutralButton(R.string.change, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The existing object is looked up by tag and text and handed to the
							// store dialog, which edits it in place.
							JSONObject actObject = TagContents.getObject(mActTag, curText);
							StoreTextFragment store=new StoreTextFragment();
							store.setArguments (curText, actObject);
							store.show (activity.getFragmentManager(), "STORE");
						}
					});
					builder.setPositiveButton(R.string.deleteit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							JSONObject actObject=TagContents.getObject(mActTag, curText);
							TagContents.removeObject (activity, actObject);
							// The removal is stored at once, then the activity reloads its views.
							TagContents.storeContents (activity);
							activity.updateContents ();
						}
					});
					AlertDialog alert=builder.create();
					alert.show ();
				}
				// Returning false leaves the long press unconsumed, so the item click still fires;
				// longClick keeps that click from overwriting the text.
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tag_contents, container, false);
	}
	
	/**
	 * Refills the same list object the adapter holds and then notifies it; a new list would not
	 * reach the adapter.
	 */
	private void fillEntries () {
		text.clear();
		text.addAll(TagContents.getTagTitleList (mActTag));
		mAdapt.notifyDataSetChanged ();		
	}

	
	public void updateContents () {
		fillEntries();
	}
}
