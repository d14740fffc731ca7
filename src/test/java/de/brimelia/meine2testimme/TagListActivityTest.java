/*
 * Drives TagListActivity through its views, menus and dialogs under Robolectric, using the shadow
 * speech engine, toasts and dialogs to see the results. Store and correction files are written
 * into and read from the "current" folder of the app's external files directory, the files the app
 * loads at start. setUp clears the static History and VoiceCorrections lists and makes US English
 * and German available; start() then builds the activity and reports engine readiness itself. The
 * helpers read list adapters, click items and fill the latest dialog, and call idle so that posted
 * work such as fragment commits has finished before anything is checked.
 */
package de.brimelia.meine2testimme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import de.brimelia.meine2testimme.contents.History;
import de.brimelia.meine2testimme.contents.VoiceCorrections;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

	/**
	 * Lenient JSON with two entries: Alpha carries both tags, so "first" has one text and "greek"
	 * has two.
	 */
	private static final String STORE="[{text: 'b text', title: 'Beta', tags: ['greek']},"
			+" {text: 'a text', title: 'Alpha', tags: ['greek', 'first']}]";

	private ActivityController<TagListActivity> controller;
	private TagListActivity activity;

	@Before
	public void setUp() {
		History.entries.clear();
		VoiceCorrections.entries.clear();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
	}

	/** Starts the launcher as the app does and does the engine's part of the start. */
	private void start() {
		// Cleared so that the engine read after setup is the one this start created, not one left
		// over from an earlier start or test.
		TTSActivity.tts=null;
		controller=Robolectric.buildActivity(TagListActivity.class).setup();
		activity=controller.get();
		// The shadow engine never reports readiness by itself, so the test calls onInit with
		// SUCCESS the way a real engine would once it is ready.
		shadowOf(TTSActivity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper; fragment transactions committed in showTag
		// take effect only then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "current/"+name);
	}

	private static void write(String name, String json) throws Exception {
		// The folder may not exist yet in a fresh test environment, so it is created before
		// writing.
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), json.getBytes());
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	private List<String> items(int id) {
		// Works for both lists: each item is turned into text with toString, whether it is a tag
		// or a title.
		ListAdapter adapter=((ListView)activity.findViewById(id)).getAdapter();
		List<String> list=new ArrayList<String>();
		for(int i=0; i<adapter.getCount(); i++)
			list.add(adapter.getItem(i).toString());
		return list;
	}

	private List<String> tags() {
		return items(R.id.listView2);
	}

	private List<String> titles() {
		return items(R.id.listView1);
	}

	private void chooseTag(String tag) {
		ListView list=(ListView)activity.findViewById(R.id.listView2);
		list.performItemClick(null, tags().indexOf(tag), 0);
		idle();
	}

	private AlertDialog longClickTitle(int position) {
		ListView list=(ListView)activity.findViewById(R.id.listView1);
		// There is no long-click helper on the list, so the listener is called directly; the
		// dialog it opens is then the latest alert dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
	}

	private EditText editor() {
		return (EditText)activity.findViewById(R.id.editText1);
	}

	private List<String> speak(String text) {
		editor().setText(text);
		activity.findViewById(R.id.button1).performClick();
		idle();
		return shadowOf(TTSActivity.tts).getSpokenTextList();
	}

	private String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fills the shown dialog's editText2 (title, word to match) and editText1 (tags, replacement), then OK. */
	private void fillDialog(String text2, String text1) {
		idle();
		AlertDialog dialog=(AlertDialog)ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.editText2)).setText(text2);
		((EditText)dialog.findViewById(R.id.editText1)).setText(text1);
		// The positive button is the dialog's OK, which saves what was entered.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void startsOnEmptyStoreAndWithEarlierFiles() throws Exception {
		start();
		assertEquals(Arrays.asList("last used"), tags());
		assertEquals(0, titles().size());

		// The second start reads the file written here, so the tags appear sorted after "last
		// used".
		write("_current.json", STORE);
		start();
		assertEquals(Arrays.asList("last used", "first", "greek"), tags());
	}

	@Test
	public void speakAppliesTagsAndCorrections() {
		VoiceCorrections.setCorrections("[{match: 'world', replace: 'Welt'}]");
		start();
		List<String> spoken=speak("Hello {lang: EN}{pitch: 150}world {speed: 80}worldwide{ end");
		// The text is spoken in parts split at each option tag. The correction changes the whole
		// word "world" but not "worldwide", and the unclosed "{" stays part of the text.
		assertEquals(Arrays.asList(" ", "Hello ", "Welt ", "worldwide{ end"), spoken);
		assertEquals("en", shadowOf(TTSActivity.tts).getCurrentLanguage().getLanguage());
		assertEquals("Speaking started", ShadowToast.getTextOfLatestToast());

		// a turned screen makes a new activity on the same engine
		activity=controller.recreate().get();
		// The spoken list still holds the four earlier parts, so index 5 is the second part of
		// this run, which shows that the recreated activity speaks on the same engine.
		assertEquals("Hallo", speak("{lang: de}Hallo").get(5));
		assertEquals("de", shadowOf(TTSActivity.tts).getCurrentLanguage().getLanguage());
	}

	@Test
	public void badTagsShowTheirErrors() {
		start();
		// Each pair is the option and the start of its error message. The message for the unknown
		// language also lists the available languages, which is checked after the loop for the two
		// added in setUp.
		String[][] cases={{"{pitch: 0}", "Invalid pitch: 0"}, {"{speed: -5}", "Invalid speed: -5"},
				{"{volume: 0}", "Invalid volume: 0"}, {"{pause: 0}", "Invalid pause: 0"},
				{"{foo bar}", "Unrecognized option: {foo bar}"},
				{"{lang: xx}", "Language not available: xx\nSupported languages:"}};
		for(String[] c: cases) {
			speak("a "+c[0]+" b");
			assertTrue(c[0]+": "+alertMessage(), alertMessage().startsWith(c[1]));
		}
		assertTrue(alertMessage(), alertMessage().contains("\nen") && alertMessage().contains("\nde"));
	}

	@Test
	public void volumeIsRestoredAfterEachRun() {
		start();
		activity.setVolume(0);
		editor().setText("{volume: 50}quiet");
		// The click runs without idle, so the raised volume is seen while speaking is still under
		// way.
		activity.findViewById(R.id.button1).performClick();
		assertEquals(activity.getMaxVolume(), activity.getVolume());
		assertTrue(ShadowToast.showedToast("The sound was muted and is turned up for speaking"));
		// a second text while the first still has the stream turned up
		speak("again");
		// After another run and idle, the volume is back to 0, the value from before the first run
		// and not the raised one.
		assertEquals(0, activity.getVolume());
		speak("quiet{pause: 100}");
		assertEquals(0, activity.getVolume());

		activity.setVolume(3);
		speak("{volume: 50}loud");
		// With a volume that was not muted at the start, the same value is back after the run.
		assertEquals(3, activity.getVolume());
		activity.setVolume(5);
		speak("plain");
		assertEquals(5, activity.getVolume());
	}

	@Test
	public void spokenTextsShowUnderLastUsedAfterRestart() {
		start();
		speak("one");
		speak("two");
		speak("one");
		// Speaking "one" again moves it to the top without repeating it; the second start, after
		// the in-memory history is cleared, shows that it was loaded from the saved file.
		assertEquals(Arrays.asList("one", "two"), titles());

		History.entries.clear();
		start();
		assertEquals(Arrays.asList("one", "two"), titles());
	}

	@Test
	public void chooseTagClickAndLongClickChoose() throws Exception {
		write("_current.json", STORE);
		start();
		chooseTag("greek");
		assertEquals(Arrays.asList("Alpha", "Beta"), titles());
		ListView list=(ListView)activity.findViewById(R.id.listView1);
		// Titles are sorted, so position 1 is Beta; a plain click puts its text into the editor.
		list.performItemClick(null, 1, 0);
		assertEquals("b text", editor().getText().toString());

		longClickTitle(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button of the long-click dialog adds Alpha's text after the text already in
		// the editor.
		assertEquals("b texta text", editor().getText().toString());
	}

	@Test
	public void storeKeepsTextUnderItsTags() throws Exception {
		start();
		editor().setText("stored text");
		activity.findViewById(R.id.button2).performClick();
		fillDialog("My title", "home work");
		assertEquals(Arrays.asList("last used", "home", "work"), tags());
		// The stored text is the first entry of the saved array.
		JSONObject stored=new JSONArray(read("_current.json")).getJSONObject(0);
		assertEquals("stored text", stored.getString("text"));
		assertEquals("My title", stored.getString("title"));

		activity.findViewById(R.id.button2).performClick();
		fillDialog("untagged", "");
		// A text stored with no tags is listed under "_", which sorts before the letters.
		assertEquals(Arrays.asList("last used", "_", "home", "work"), tags());
	}

	@Test
	public void changeAndDeleteFromLongClick() throws Exception {
		write("_current.json", STORE);
		start();
		chooseTag("first");
		// The neutral button opens the change dialog; once the only "first" text is retagged
		// "greek last", "first" is gone.
		longClickTitle(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		fillDialog("Omega", "greek last");
		assertEquals(Arrays.asList("last used", "greek", "last"), tags());
		assertTrue(read("_current.json").contains("Omega"));
		chooseTag("greek");
		assertEquals(Arrays.asList("Beta", "Omega"), titles());

		// The positive button deletes; Omega was the only "last" text, so that tag disappears as
		// well.
		longClickTitle(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Beta"), titles());
		assertEquals(Arrays.asList("last used", "greek"), tags());
		assertTrue(!read("_current.json").contains("Omega"));
	}

	@Test
	public void volumeCalls() {
		start();
		activity.setVolume(activity.getMaxVolume()-1);
		assertEquals(activity.getMaxVolume()-1, activity.getVolume());
		assertTrue(activity.getMaxVolume()>1);
	}

	private Intent fromMenu(int id) {
		shadowOf(activity).clickMenuItem(id);
		// The started intent is passed to Robolectric to build the target activity the way the
		// menu would open it.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static List<String> rows(CorrectionListActivity list) {
		List<String> rows=new ArrayList<String>();
		ListView view=list.getListView();
		// The list is never laid out, so the row views have to be populated before they can be
		// read.
		shadowOf(view).populateItems();
		for(int i=0; i<view.getChildCount(); i++) {
			android.view.View row=view.getChildAt(i);
			rows.add(((TextView)row.findViewById(R.id.textView1)).getText()+">"
					+((TextView)row.findViewById(R.id.textView3)).getText());
		}
		return rows;
	}

	@Test
	public void correctionsListAddAndEdit() throws Exception {
		write("_corrections.json", "[{match: 'Dr', replace: 'Doctor'}]");
		start();
		CorrectionListActivity list=Robolectric.buildActivity(CorrectionListActivity.class,
				fromMenu(R.id.action_corrections)).setup().get();
		assertEquals(Arrays.asList("Dr>Doctor"), rows(list));

		shadowOf(list).clickMenuItem(R.id.action_add);
		fillDialog("colour", "color");
		assertEquals(Arrays.asList("Dr>Doctor", "colour>color"), rows(list));
		assertTrue(read("_corrections.json").contains("colour"));
		// The new correction applies when speaking, but "colours" is a different word and stays;
		// index 1 is the corrected part.
		assertEquals("color colours", speak("colour colours").get(1));

		list.getListView().performItemClick(null, 1, 0);
		// Saving the same match with a new replacement changes that row and adds none.
		fillDialog("colour", "kolor");
		assertEquals(Arrays.asList("Dr>Doctor", "colour>kolor"), rows(list));
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		start();
		HelpActivity help=Robolectric.buildActivity(HelpActivity.class, fromMenu(R.id.action_help)).setup().get();
		WebView page=(WebView)help.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in=help.getAssets().open("help.html")) {
			// Also checks that the help asset the app loads exists and documents the pitch option.
			assertTrue(new String(in.readAllBytes()).contains("{pitch: xx}"));
		}
	}
}
