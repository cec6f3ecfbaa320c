/*
 * Loads a fixed page from the server into a WebView under a title bar whose back button closes the
 * screen; this screen makes no MHttpPro requests.
 */
package com.mo.mopic;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mo.common.Const;

/**
 * Shows the server's activities page in a WebView.
 */
public class ActivitiesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);
		((TextView) findViewById(R.id.tv_title)).setText("活动");
		findViewById(R.id.btn_back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.loadUrl(Const.SERVER + "/mpic/activities.html");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
