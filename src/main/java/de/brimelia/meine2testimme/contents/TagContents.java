/*
 * Holds a JSON array of entries, each with a "tags" array, a "text" and an optional "title", and
 * derives from it a map from each tag to its entries sorted by title, plus a sorted tag list.
 * convert rebuilds both derived structures, and setContents, addObject and removeObject all end by
 * calling it. Lookups take a tag name; a tag missing from the map falls back to the strings in
 * History.entries, which is how the last-used label at the head of the tag list is served.
 * Contents persist at current/_current.json, chosen like History's file.
 */
package de.brimelia.meine2testimme.contents;

import android.app.Activity;
import android.util.Log;

import de.brimelia.meine2testimme.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagContents {

	/**
	 * The lists here hold the same JSONObject instances as entries, so a change to an object shows
	 * in both places.
	 */
	private static HashMap<String, List<JSONObject>> tagMap;
	private static List<String> tags;
	/**
	 * All three fields stay null until setContents succeeds, so the lookup and edit methods need a
	 * prior load.
	 */
	private static JSONArray entries;

	public static void setContents(Activity activity, String cont) {

		try {
			// If parsing fails, entries and the derived map and list keep their previous values.
			entries = new JSONArray(cont);

			convert(activity);

		} catch (JSONException e) {
			Log.e("m2s", "Exception occured: " + e.toString());
		}
	}

	public static void convert(Activity activity) {

		tags = new ArrayList<>();
		tagMap = new HashMap<>();

		HashSet<String> tagSet = new HashSet<String>(3 * entries.length());

		for(int i = 0; i < entries.length(); ++i) {
			try {
				// An entry without a "tags" array throws here, is logged and skipped, so it is
				// filed under no tag and gets no title fill.
				JSONObject entry = entries.getJSONObject(i);
				if (entry != null) {
					JSONArray tagArray = entry.getJSONArray("tags");
					for (int j = 0; j < tagArray.length(); ++j) {
						String tag = tagArray.getString(j);
						tagSet.add(tag);

						if (!tagMap.containsKey(tag)) {
							tagMap.put(tag, new ArrayList<JSONObject>());
						}
                        tagMap.get(tag).add(entry);
					}
					// Empty or missing titles are replaced by the text on the shared object
					// itself, before the sort below, so both the sort and a later storeContents
					// see the filled title.
					if (entry.optString("title").isEmpty()) {
						entry.put("title", entry.optString("text"));
					}
				}
			} catch (JSONException e) {
				Log.e("m2s", "Exception occured: " + e.toString());
			}
		}

        Iterator<Map.Entry<String, List<JSONObject>> >iter = tagMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, List<JSONObject>> entry = iter.next();
            // String.compareTo is case-sensitive, so a title "Zebra" sorts before "apple".
            Collections.sort(entry.getValue(), new Comparator<JSONObject>() {
                @Override
                public int compare(final JSONObject lhs, JSONObject rhs) {
                    return  lhs.optString("title").compareTo(rhs.optString("title"));
                }
            });
        }

        tags.addAll(tagSet);
		Collections.sort(tags);
		// Inserted after sorting so the last-used label always sits at index 0 and never mixes
		// into the alphabetical order.
		tags.add(0, activity.getString(R.string.lastused));
	}

	public static List<String> getTags() {
		return tags;
	}

	public static List<String> getTagTitleList(String tag) {
        List<String> stringList = new ArrayList<>();

        // Titles come out in the sorted order of the tag's list, so a position in this result is
        // the position getText expects for the same tag.
        if (tagMap.containsKey(tag)) {
            List<JSONObject> value = tagMap.get(tag);

            ListIterator<JSONObject> iter = value.listIterator();
            while (iter.hasNext()) {
                JSONObject e = iter.next();
                String title = null;
                try {
                    title = e.getString("title");
                    if (title.length() == 0) {
                        title = e.getString("text");
                    }
                } catch (JSONException ex) {
                    Log.e("m2s", "Exception occured: " + ex.toString());
                }
                if (title != null) {
                    stringList.add(title);
                }
            }
        } else {
            // A tag not in the map lists the history strings newest first, in the same order
            // getText reads them.
            ListIterator<JSONObject> iter = History.entries.listIterator();
            while (iter.hasNext()) {
                JSONObject e = iter.next();
                String title = null;
                try {
                    title = e.getString("e");
                } catch (JSONException ex) {
                    Log.e("m2s", "Exception occured: " + ex.toString());
                }
                if (title != null) {
                    stringList.add(title);
                }
            }
        }
		return stringList;
	}

	/**
	 * position must come from getTagTitleList for the same tag; an index outside the list throws
	 * IndexOutOfBoundsException, which is not caught here.
	 */
	public static String getText(String tag, int position) {

        String text = "";
        if (tagMap.containsKey(tag)) {
            List<JSONObject> objList = tagMap.get(tag);
            JSONObject e = objList.get(position);
            try {
                text = e.getString("text");
            } catch (JSONException ex) {
                Log.e("m2s", "Exception occured: " + ex.toString());
            }
        } else {
            text = History.entries.get(position).optString("e", "");
        }

		return text;
	}

	/**
	 * Returns the first entry in the tag's list whose text equals text, or null when nothing
	 * matches or the tag is not in the map, as with the history fallback.
	 */
	public static JSONObject getObject(String tag, String text) {

		JSONObject object = null;
        if (tagMap.containsKey(tag)) {
            List<JSONObject> objList = tagMap.get(tag);
            ListIterator<JSONObject> iter = objList.listIterator();
            while (iter.hasNext()) {
                JSONObject e = iter.next();
                try {
                    String text1 = e.getString("text");
                    if (text.contentEquals(text1)) {
                        object = e;
                        break;
                    }
                } catch (JSONException ex) {
                    Log.e("m2s", "Exception occured: " + ex.toString());
                }
            }
        }
		return object;
	}

	public static void addObject(Activity activity, JSONObject object) {

		// The whole map is rebuilt from entries, so the new object appears under each of its tags
		// in title order.
		entries.put(object);
		convert(activity);
	}

    public static void removeObject(Activity activity, JSONObject object) {

        JSONArray ne = new JSONArray();
        for (int i = 0; i < entries.length(); ++i) {
            // Compares by identity, so only the very instance passed in, such as one returned by
            // getObject, is dropped; an equal copy stays.
            if (entries.optJSONObject(i) != object) {
                ne.put(entries.optJSONObject(i));
            }
        }
        entries = ne;
        convert(activity);
    }

	public static boolean loadContents(Activity activity, String fname) {

        // True means the file was read; a JSON error inside setContents is only logged and does
        // not change the result.
        boolean rc = false;
        try {
            FileInputStream fis = new FileInputStream(fname);
            InputStreamReader isr = new InputStreamReader(fis);

            String line;
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            setContents(activity, stringBuilder.toString());
            fis.close();
            rc = true;
        } catch (IOException e) {
            Log.e("m2s", "exception: " + e.toString());
        }
        return rc;
	}


    public static void storeContents(Activity activity, String fname) {

        try {
            FileOutputStream outputStream = new FileOutputStream(fname);
            // Written with four-space indentation; the output includes the titles that convert
            // filled in.
            String s = entries.toString(4);
            outputStream.write(s.getBytes());
            outputStream.close();
        } catch (JSONException | IOException e) {
            Log.e("m2s", "exception: " + e.toString());
        }

    }

    public static boolean loadContents(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        File file = new File(path, "current/_current.json");

        return loadContents(activity, file.getPath());

    }

    public static void storeContents(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        File dir = new File(path, "current");
        File file = new File(path, "current/_current.json");
        // mkdirs returns false both when the directory exists and when creation fails; the result
        // is ignored, and a real failure surfaces as a logged IOException from the write.
        if (!dir.mkdirs()) {
        }

        storeContents(activity, file.getPath());
    }


    public static boolean hasTag(String value) {
        // The last-used label lives only in tags, not in the map, so this returns false for it
        // unless a real tag has that name.
        return tagMap.containsKey(value);
    }
}
