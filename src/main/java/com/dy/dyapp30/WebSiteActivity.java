package com.dy.dyapp30;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * The studio's website: the page of the "url" extra in a WebView. Links open in the same view,
 * and back steps back through the pages before it closes the screen.
 */
public class WebSiteActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		Log.v("song", "url=" + url);
		// The studio list passes "" when the studio has no site.
		if (url == null || url.trim().equals("") || url.equals("null")) {
			Toast.makeText(this, "影楼暂未提供网站", Toast.LENGTH_SHORT).show();
			return;
		}
		url = url.trim();
		webView.loadUrl(url.contains("://") ? url : "http://" + url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
