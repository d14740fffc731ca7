/*
 * Keeps a most-recent-first list of up to ten strings, each wrapped as a JSON object under key
 * "e", in a static list that other classes read directly. addToHistory moves or inserts a string
 * at the front and trims the tail, and setHistory replaces the whole list from JSON array text.
 * The load and store pairs read and write that array at current/_history.json under the app's
 * external files directory, or the internal one when external storage is unavailable.
 */
package de.brimelia.meine2testimme.contents;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History {

    /**
     * Index 0 holds the newest string; TagContents reads this list by position, so positions there
     * follow this order.
     */
    static public ArrayList<JSONObject> entries = new ArrayList<>();
    public final static int max = 10;

    public static void addToHistory(String entry) {
        try {
            // An equal string already present is removed first so it appears only once after
            // moving to the front; the break ends the loop right after the removal, which the
            // for-each iterator would otherwise reject on its next step.
            for(JSONObject i: entries) {
                String e = i.getString("e");
                if (e.equals(entry)) {
                    entries.remove(i);
                    break;
                }
            }
            entries.add(0, new JSONObject().put("e", entry));
            // With max at 10, adding an eleventh item makes the size 11 and removes index 10, the
            // oldest entry.
            if (entries.size() > max) {
                entries.remove(max);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static void setHistory(String json) {

        try {
            // Parsing happens before clear(), so malformed text leaves the current list as it was.
            JSONArray jentries = new JSONArray(json);
            entries.clear();
            for(int i = 0; i < jentries.length(); ++i) {
                entries.add(jentries.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e("m2s", "Exception occured: " + e.toString());
        }
    }

    public static boolean loadHistory(Activity activity, String fname) {

        // True means the file was read; a JSON error inside setHistory is only logged and does not
        // change the result, while a missing or unreadable file returns false.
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
            setHistory(stringBuilder.toString());
            fis.close();
            rc = true;
        } catch (IOException e) {
            Log.e("m2s", "exception: " + e.toString());
        }
        return rc;
    }

    public static void storeHistory(Activity activity, String fname) {

        try {
            FileOutputStream outputStream = new FileOutputStream(fname);
            JSONArray e1 = new JSONArray(entries);
            String s = e1.toString(4);
            outputStream.write(s.getBytes());
            outputStream.close();
        } catch (JSONException | IOException e) {
            Log.e("m2s", "exception: " + e.toString());
        }

    }

    public static boolean loadHistory(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        // Same base-directory choice as storeHistory, so load and store hit the same file.
        File file = new File(path, "current/_history.json");

        return loadHistory(activity, file.getPath());

    }

    public static void storeHistory(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        File dir = new File(path, "current");
        File file = new File(path, "current/_history.json");
        // mkdirs returns false both when the directory already exists and when it cannot be
        // created; the result is ignored, and a real failure shows up as a logged IOException from
        // the write.
        if (!dir.mkdirs()) {
        }

        storeHistory(activity, file.getPath());
    }

}
