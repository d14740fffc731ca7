package de.brimelia.meine2testimme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import de.brimelia.meine2testimme.contents.TagContents;

import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The start (not a test: surefire's default includes skip this name). Builds the launcher
 * activity under Robolectric, does the speech engine's part (English for the US and German for
 * Germany, onInit with SUCCESS), writes the screen to target/screen.png and prints the tags shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registered before the activity is built, so the shadow engine reports both languages as
		// available.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		TagListActivity activity=Robolectric.buildActivity(TagListActivity.class).setup().get();
		// The shadow engine never calls onInit on its own, so the start plays the engine and
		// reports SUCCESS.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Runs the work posted during the start, such as the detail fragment's transaction.
		shadowOf(Looper.getMainLooper()).idle();

		View decor=activity.getWindow().getDecorView();
		// 360 by 640 matches the w360dp-h640dp-mdpi qualifiers; at mdpi one dp is one pixel, so
		// the bitmap covers the whole window.
		decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 360, 640);
		Bitmap bitmap=Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative to the working directory, which is the project root under Maven.
		try (FileOutputStream out=new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
		System.out.println("Tags shown: "+TagContents.getTags());
	}
}
