/*
 * Shows the page whose URL arrives in the intent extra named HELP_URL in a WebView; if that extra
 * is absent, an empty string is loaded.
 */
package de.brimelia.meine2testimme;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpActivity extends Activity {
	public static final String HELP_URL="help_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		WebView contentView=(WebView)findViewById(R.id.webView1);
		if(contentView!=null){
			String url=getIntent().getExtras().getString(HELP_URL, "");
			contentView.loadUrl(url);
		}
	}
}
