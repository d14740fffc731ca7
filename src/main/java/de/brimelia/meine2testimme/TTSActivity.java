package de.brimelia.meine2testimme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import de.brimelia.meine2testimme.contents.VoiceCorrections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TTSActivity extends FragmentActivity implements
TextToSpeech.OnInitListener {
	private float pitch;
	private float speechRate;
	private int volume;
	private static AudioManager am;
	private static boolean wasMute;
	private static int audioStream= AudioManager.STREAM_MUSIC;


	static Locale defaultLocale;
	protected static TextToSpeech tts;

	private static ArrayList<Locale> locales;

	private static Activity mActivity;
	private static ArrayList<String> speechBuffer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		if (speechBuffer == null) {
			speechBuffer = new ArrayList<String>(100);
		}
		speechRate=1.0f;
		pitch=1.0f;
		volume=-1;
		// The engine and buffer are static and survive recreation of the activity, so they are
		// built only once; so are the languages and default that onInit finds.
		if (tts == null)
			tts = new TextToSpeech(this.getApplicationContext(), this);
		if (tts != null)
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}
				
				@Override
				public void onError(String utteranceId) {
				}
				
				// onDone is not called on the UI thread, so errors are posted to the handler,
				// which shows the dialog.
				private void alert(String err){
					Message msg=new Message();
					msg.obj=err;
					handleAlert.sendMessage(msg);
				}
				
				@Override
				public void onDone(String utteranceId) {
					synchronized (speechBuffer) {
						// Tags are applied one after another within this loop; plain text is queued
						// and onDone returns, so the next entry waits for the following onDone. The
						// lock keeps speakOut from changing the buffer meanwhile.
						while (speechBuffer.size()>0) {
							String text = speechBuffer.get(0);
							speechBuffer.remove(0);
							if(text.length()>0)
								if (text.charAt(0) == '{' && text.charAt(text.length() - 1) == '}')
									try {
										JSONObject task = new JSONObject(text);
										if(task.has("reset")) {
											// Reset returns to the language, pitch and rate set in
											// onInit, so settings from a previous text do not carry
											// over.
											if(tts.getLanguage()!=defaultLocale)
												tts.setLanguage(defaultLocale);
											tts.setPitch(pitch);
											tts.setSpeechRate(speechRate);
										}
										if(task.has("lang")) {
											String lang=task.getString("lang");
											Locale loc=null;
											// Matches by language code only, ignoring case; the last
											// matching locale wins.
											for(int i=0; i<locales.size(); i++)
												if((lang.compareToIgnoreCase (locales.get(i).getLanguage()))==0)
													loc=locales.get (i);
											if(loc!=null)
												tts.setLanguage(loc);
											else {
												StringBuilder message=new StringBuilder();
												message.append(getString(R.string.notavailable) +lang);
												message.append(getString(R.string.supportedlangs));
												for (int i=0; i<locales.size (); i++){
													message.append("\n");
													message.append(locales.get (i).getLanguage ());
												}
												alert (message.toString ());
											}
										}
										if(task.has("pitch")){
											// Values are percent: 150 gives pitch 1.5. Zero or
											// negative values are reported instead of applied.
											float pitch = task.getInt("pitch") / 100.0f;
											if (pitch > 0.0f)
												tts.setPitch(pitch);
											else
												alert (getString(R.string.invalidpitch)+ task.getString("pitch"));
										}
										if(task.has("speed")){
											float speed = task.getInt("speed") / 100.0f;
											if (speed > 0.0f)
												tts.setSpeechRate(speed);
											else
												alert (getString(R.string.inalidspeed)+ task.getString("speed"));
										}
										if(task.has("volume")){
											float vol = task.getInt("volume") / 100.0f;
											if (vol > 0.0f) {
												// Saves the user's level only once per run, before the
												// first volume tag, so it can be restored at the end.
												if(volume<0 )
													volume=am.getStreamVolume (audioStream);
												// A volume of 50 on a stream with maximum 15 sets
												// level 7, since the cast truncates.
												am.setStreamVolume (audioStream, (int)(am.getStreamMaxVolume (audioStream)*vol), 0);
											} else {
												alert (getString(R.string.invalidvolume)+ task.getString("volume"));
											}
										}
										if(task.has("pause")){
											long pause = task.getLong("pause");
											if (pause > 0) {
												// continue keeps draining after a pause, so later tags
												// and text are not held back; the silence has no
												// utterance id, so no onDone follows it.
												tts.playSilence (pause, TextToSpeech.QUEUE_ADD,null);
												continue;
											}
											alert (getString(R.string.invalidpause)+ task.getString("pause"));
										}


									} catch (JSONException e) {
										alert (getString(R.string.unrecognizedoption)+text+"\n"+e.getLocalizedMessage());
									}
								else{
									HashMap<String, String> params = new HashMap<String, String>(1);
									params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
									params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf (audioStream));
									String speech = VoiceCorrections.applyCorrections(text);
									tts.speak (speech, TextToSpeech.QUEUE_ADD, params);
									return;
								}
						}
						// With the buffer drained and no text left to wait for (a trailing tag or
						// pause gives no later onDone), restores the stream: back to silent if
						// speakOut had unmuted it, else to the level saved before a volume tag
						// changed it. The next run then saves afresh.
						if(wasMute)
							am.setStreamVolume(audioStream, 0,0);
						else if(volume>=0)
							am.setStreamVolume(audioStream,volume,0);
						wasMute=false;
						volume=-1;
					}
				}
			});
		handleAlert=new AlertHandler();
		// The AudioManager is kept static because speakOut is static and uses it.
		if(am==null) {
			am=(AudioManager) getSystemService(AUDIO_SERVICE);
			wasMute=false;
		}
		setVolumeControlStream(audioStream);
	}

	public void alert (String msg) {
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(R.string.error);
		alert.setMessage(msg);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dlg=alert.create ();
		dlg.show ();
	}


	private final class AlertHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			alert ((String) msg.obj);
		}
	}
	Handler handleAlert;

	/**
	 * This method can be called to add text to the list and immediately
	 * start processing the list,
	 * @param text holds simple text or syntax characters to control the speaking behavior.
	 *
	 * syntax features:
	 * any text outside curly brackets is simply spoken
	 * {lang: xx} switches to spoken language xx, where xx is a language code
	 * {pitch: xx} changes pitch, xx in percent, 100 = normal
	 * {speed: xx} changes speed, xx in percent, 100 = normal
	 * {volume: xx} sets the volume to xx percent of the maximum
	 * {pause: xx} pauses for xx milliseconds.
	 */
	public  static void speakOut(String text) {
		synchronized (speechBuffer) {
			// A stream at volume 0 is raised to maximum so the text is heard; onDone sets it back to 0
			// when the buffer is empty. wasMute stays set until then, also for a call that comes
			// while an earlier one has the stream raised.
			if(am.getStreamVolume(audioStream)==0){
				wasMute=true;
				am.setStreamVolume(audioStream,am.getStreamMaxVolume(audioStream),0);
				Toast.makeText(mActivity.getApplicationContext (), R.string.unmutedspeak, Toast.LENGTH_LONG).show ();
			}
			// Clearing drops any unfinished earlier request, so a new call replaces rather than
			// appends.
			speechBuffer.clear();
			speechBuffer.add ("{ reset: true }");
			int pos_c1=text.indexOf ('{');
			int pos_c2=-1;
			if (pos_c1>=0)
				pos_c2=text.indexOf ('}', pos_c1);
			// Splits text into plain runs and {...} tags. "ab{pitch:50}cd" yields "ab", "{pitch:50}",
			// "cd" after the leading reset entry. A '{' with no later '}' stays in the spoken text.
			while (pos_c2 >0) {
				if(pos_c1>0) // preceding non-tag text?
					speechBuffer.add(text.substring(0, pos_c1));
				speechBuffer.add(text.substring(pos_c1, pos_c2+1));

				text=text.substring(pos_c2+1, text.length ());
				pos_c1=text.indexOf ('{');
				if(pos_c1>=0)
					pos_c2=text.indexOf ('}', pos_c1);
				else
					pos_c2=-1;
			}
			// any remaining text to speak?
			if(text.length ()>0)
				speechBuffer.add(text);
			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf (audioStream));
			// Speaks a single space with QUEUE_FLUSH only to stop current speech and trigger onDone,
			// which then drains speechBuffer.
			tts.speak(" ", TextToSpeech.QUEUE_FLUSH, params);
		}
		Toast.makeText(mActivity.getApplicationContext (), R.string.started, Toast.LENGTH_LONG).show ();
	}


	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Collects only pure-language locales the engine reports as LANG_AVAILABLE; used to
			// resolve {lang: xx} tags.
			locales=new ArrayList<Locale>(Locale.getAvailableLocales().length);
			for(int i=0; i<Locale.getAvailableLocales().length;i++){
				Locale loc=Locale.getAvailableLocales()[i];
				if(loc.getCountry ().isEmpty() && loc.getVariant ().isEmpty()) {
					int result = tts.isLanguageAvailable(loc);
					if(result==TextToSpeech.LANG_AVAILABLE)
						locales.add(loc);
				}
			}
			defaultLocale=tts.getLanguage ();
			// Falls back to German when the engine reports no current language.
			if(defaultLocale == null){
				int result = tts.setLanguage(Locale.GERMAN);
				if(result==TextToSpeech.LANG_MISSING_DATA ||
						result==TextToSpeech.LANG_NOT_SUPPORTED){
					Log.e("TTS", "This Language is not supported");
				}
			}
			defaultLocale=tts.getLanguage ();
			tts.setSpeechRate (speechRate);
			tts.setPitch (pitch);
		} else {
			Log.e("TTS", "Initialization Failed!");
		}
	}


	/**
	 * Set the volume of the audio stream to the given volume.
	 * @param volume	
	 */
	public void setVolume(int volume){
		am.setStreamVolume (audioStream, volume, 0);
	}

	/**
	 * Get the current volume.
	 * @return
	 */
	public int getVolume(){
		return am.getStreamVolume(audioStream);
	}

	/**
	 * Get the maximal volume that may be set by {@link #setVolume(int)}.
	 * @return
	 */
	public int getMaxVolume(){
		return am.getStreamMaxVolume(audioStream);
	}

}
