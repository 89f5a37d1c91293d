/*
 * Opens a promotional activity page in the inherited web view, using the ad model passed under
 * KEY_ACTIVITY_AD_MODEL. When a share result broadcast reports a successful share, it reports a
 * share count to the server. The receiver is registered in onCreate and unregistered in onDestroy,
 * and every report from one page uses the session id created in onCreate.
 */
package com.yy.only.base.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.duowan.mobile.netroid.NetroidError;
import com.yy.only.base.ad.model.ActivityAdModel;
import com.yy.only.base.view.TitleBar;

import app.net.http.client.JsonCallback;
import app.util.Logger;
import app.core.shared.base.util.SessionHelper;
import app.core.shared.base.util.ShareUtils;
import app.remote.api.ApiRequests;
import app.report.EventReporter;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebViewActivity extends WebViewActivity {
	public String sessionId;
	public ShareResultReceiver shareReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityAdModel adModel = null;

		// A missing or wrong-typed extra leaves adModel null, and an empty ActivityAdModel is used
		// instead so the page still opens.
		try {
			adModel = (ActivityAdModel) getIntent().getSerializableExtra("KEY_ACTIVITY_AD_MODEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adModel == null) {
			adModel = new ActivityAdModel();
		}

		EventReporter.reportActivityOpen(adModel.getAdId());
		TitleBar.showCloseButton(this);
		TitleBar.setTitle(this, adModel.getAdName());
		String url = adModel.getActivityUrl();
		sessionId = SessionHelper.createSessionId();
		Logger.log("load url:" + url);
		webView.loadUrl(url);

		shareReceiver = new ShareResultReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.yy.only.ACTION_SHARE_RESULT");
		registerReceiver(shareReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(shareReceiver);
		super.onDestroy();
	}

	public class ShareResultReceiver extends BroadcastReceiver {

		public int retryCount = 3;

		public JsonCallback<JSONObject> shareCallback = new JsonCallback<JSONObject>() {
			@Override
			public void onError(NetroidError error) {
				// A failed report is retried while retryCount is positive, so one successful share
				// causes at most four requests: the first plus three retries.
				if (retryCount > 0) {
					--retryCount;

					submitShareResult();
				}

				Logger.log("share error:" + error.toString());
			}

			@Override
			public void onSuccess(JSONObject response) {
				webView.loadUrl("javascript:onShareSuccess();");
				Logger.log("share success:" + response.toString());
			}
		};

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if ("com.yy.only.ACTION_SHARE_RESULT".equals(intent.getAction())) {
				// A missing result code defaults to 2, which is not treated as success, so no
				// report is sent.
				int resultCode = intent.getIntExtra("KEY_SHARE_RESULT_CODE", 2);
				// 结果码0表示分享成功
				if (resultCode == 0) {
					// Resetting the counter gives each new share its own three retries.
					retryCount = 3;
					submitShareResult();
				}
			}
		}

		public final void submitShareResult() {
			ApiRequests.incrementShareCount(ShareUtils.buildShareParam(sessionId), shareCallback);
		}
	}
}
