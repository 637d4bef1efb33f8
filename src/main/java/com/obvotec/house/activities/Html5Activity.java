/*
 * Shows the web page given by the url extra in a WebView with JavaScript on, and uses the page's
 * title as the header text once loading ends; phone links go to the system instead of the view.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvotec.house.R;
import com.obvotec.house.views.TopLayoutView;

public class Html5Activity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private TopLayoutView topLayoutView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		initViews();
		initLogic();
	}

	private void initLogic() {
		topLayoutView.setParameter(this, "正在加载...");
		String url = getIntent().getStringExtra("url");
		webView.setWebViewClient(new SimpleWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	
	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		webView = (WebView) findViewById(R.id.webView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	class SimpleWebClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			// Replaces the loading text set in initLogic.
			topLayoutView.getTopText().setText(view.getTitle());
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the URL itself; other links fall back
			// to the default client, which lets the WebView load them.
			boolean handled = false;
			// phone links are handed to the dialer
			if(url.startsWith("tel:")){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				handled = true;
			}else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}
		
	}
}
