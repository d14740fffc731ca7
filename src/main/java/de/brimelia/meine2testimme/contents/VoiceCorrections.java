/*
 * Holds an ordered list of correction rules, JSON objects with "match" and "replace" strings, and
 * applies them to a piece of text. setCorrections replaces the rules from JSON array text. The
 * load and store pairs read and write that array at current/_corrections.json under the external
 * files directory, or the internal one when external storage is unavailable.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCorrections {
    /**
     * Rules run in list order, so each rule sees the output of the ones before it.
     */
    static public ArrayList<JSONObject> entries = new ArrayList<>();

    public static String applyCorrections(String string) {
        String str = string;

        // With rules cat to dog followed by dog to fox, the input "cat" ends as "fox"; swapping
        // the two rules leaves "dog", so order matters.
        for (int i = 0; i < entries.size(); ++ i) {
            try {
                JSONObject o = entries.get(i);
                // The plain contains check skips the regex for rules that cannot match, but it can
                // pass without any replacement: "cat" inside "concatenate" has no word boundary
                // around it.
                if (str.contains(o.getString("match"))) {
                    // whole-word literal replacement
                    str = str.replaceAll("\\b" + Pattern.quote(o.getString("match")) + "\\b", Matcher.quoteReplacement(o.getString("replace")));
                }
            } catch (JSONException e) {
                // A rule lacking "match" or "replace" throws before the assignment, so str keeps
                // its value and the loop goes on to the next rule.
                e.printStackTrace();
            }
        }
        return str;
    }

    public static void setCorrections(String json) {

        try {
            // Parsing happens before clear(), so malformed text leaves the current rules as they
            // were.
            JSONArray jentries = new JSONArray(json);
            entries.clear();
            for(int i = 0; i < jentries.length(); ++i) {
                entries.add(jentries.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e("m2s", "Exception occured: " + e.toString());
        }
    }

    public static boolean loadCorrections(Activity activity, String fname) {

        // True means the file was read; a JSON error inside setCorrections is only logged and does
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
            setCorrections(stringBuilder.toString());
            fis.close();
            rc = true;
        } catch (IOException e) {
            Log.e("m2s", "exception: " + e.toString());
        }
        return rc;
    }

    public static void storeCorrections(Activity activity, String fname) {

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

    public static boolean loadCorrections(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        File file = new File(path, "current/_corrections.json");

        return loadCorrections(activity, file.getPath());

    }

    public static void storeCorrections(Activity activity) {

        File path = activity.getExternalFilesDir(null);
        if (null == path) {
            path = activity.getFilesDir();
        }
        File dir = new File(path, "current");
        File file = new File(path, "current/_corrections.json");
        // mkdirs returns false both when the directory exists and when creation fails; the result
        // is ignored, and a real failure surfaces as a logged IOException from the write.
        if (!dir.mkdirs()) {
        }

        storeCorrections(activity, file.getPath());
    }

}
