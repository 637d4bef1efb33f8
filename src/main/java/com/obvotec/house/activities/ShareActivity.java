package com.obvotec.house.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the extras "title", "content" and "url" through the system chooser and finishes.
 * "picUrl" may be passed too; a text share does not carry it.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Title, content and URL go on three lines. A missing extra is concatenated as the text
		// "null".
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + getIntent().getStringExtra("content")
				+ "\n" + getIntent().getStringExtra("url"));
		startActivity(Intent.createChooser(intent, "分享"));
		// This activity sets no content view and finishes right after starting the chooser, so
		// nothing of its own stays on screen.
		finish();
	}
}
