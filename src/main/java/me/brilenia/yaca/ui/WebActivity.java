/*
 * Opens the address from the "url" intent extra in a WebView with JavaScript enabled. Followed
 * links stay inside that view, and a chrome client feeds the page's load progress to the progress
 * bar.
 */
package me.brilenia.yaca.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import me.brilenia.yaca.R;

/**
 * Shows the page at the "url" extra; links open in the same view. The bar shows the loading
 * progress and hides when the page is loaded.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		// Declared final so the anonymous chrome client below can use it.
		final ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		WebView web_content = (WebView) findViewById(R.id.web_content);
		web_content.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes the view load followed links itself instead of handing them
		// to another app.
		web_content.setWebViewClient(new WebViewClient());
		web_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				loading_progress.setProgress(newProgress);
				// Progress runs from 0 to 100. At 40 the bar stays visible and shows 40; at 100 it
				// is taken out of the layout with GONE.
				loading_progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		web_content.loadUrl(getIntent().getStringExtra("url"));
	}
}
