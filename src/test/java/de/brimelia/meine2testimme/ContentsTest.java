/*
 * Checks the static contents classes under Robolectric: the History order and cap, how
 * VoiceCorrections matches and replaces, and how TagContents groups texts by tag. Each test sets
 * the static state it reads first, because that state stays in place between tests in the same
 * run.
 */
package de.brimelia.meine2testimme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import de.brimelia.meine2testimme.contents.History;
import de.brimelia.meine2testimme.contents.TagContents;
import de.brimelia.meine2testimme.contents.VoiceCorrections;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

	@Test
	public void historyKeepsTenNewestFirstWithoutRepeats() {
		History.entries.clear();
		for(int i=0; i<12; i++)
			History.addToHistory(String.valueOf(i));
		// Twelve adds keep "11" down to "2"; adding "5" again moves it to the front instead of
		// repeating it, so the list stays at ten.
		History.addToHistory("5");
		// The assertion relies on the title list for an unknown tag being the history.
		assertEquals(Arrays.asList("5", "11", "10", "9", "8", "7", "6", "4", "3", "2"),
				TagContents.getTagTitleList("no such tag"));
	}

	@Test
	public void correctionsReplaceWholeWordsLiterallyInOrder() {
		VoiceCorrections.setCorrections("[{match: 'a.b', replace: '$1'}, {match: 'x'},"
				+" {match: 'Dr', replace: 'Doctor'}, {match: 'Doctor', replace: 'Doc'}]");
		// Trace: "a.b" is matched literally, so "axb" stays, and "$1" is inserted literally; the
		// entry without a replacement leaves "x"; Dr becomes Doctor and then Doc because
		// corrections run in order; "Drive" is untouched because only whole words match.
		assertEquals("$1 axb x Doc Drive", VoiceCorrections.applyCorrections("a.b axb x Dr Drive"));
	}

	@Test
	public void contentsGroupByTagAndSortByTitle() {
		Activity activity=Robolectric.buildActivity(Activity.class).create().get();
		TagContents.setContents(activity, "[{text: 'zeta', tags: ['b', 'a']},"
				+" {text: 't', title: 'Mid', tags: ['a']}, {text: 'untagged'}]");
		// "last used" comes first and the real tags follow sorted; the entry without a tags key
		// adds no tag here.
		assertEquals(Arrays.asList("last used", "a", "b"), TagContents.getTags());
		assertEquals(Arrays.asList("Mid", "zeta"), TagContents.getTagTitleList("a"));
		// "Mid" sorts before "zeta", so index 1 under "a" is the untitled entry, which is listed
		// by its text.
		assertEquals("zeta", TagContents.getText("a", 1));
		assertEquals("Mid", TagContents.getObject("a", "t").optString("title"));
	}
}
