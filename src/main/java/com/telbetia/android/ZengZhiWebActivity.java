/*
 * Shows a portal page in a WebView. Before showing it, the page is fetched once on a background
 * thread through a configured HTTP proxy, and any cookies from that fetch are copied into the
 * WebView. onCreate sets url to a non-empty value ending in "/", reads the stored user number,
 * installs the WebView client and the shared header map, shows a spinner and starts ProcessThread.
 * On a 200 response the thread copies the cookies and posts a load with the extra headers.
 * Otherwise it sends MSG_FAILED, and the handler hides the spinner and loads the url without them.
 * WebView cookies are cleared on destroy.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbetia.phone.net.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZengZhiWebActivity extends Activity {

	private static final String TAG = "ZengZhiWebActivity";
	WebView webView;
	private ProgressDialog progressDialog;

	/**
	 * Used when the "url" extra is missing or empty. It already ends in "/", so checkUrlFormat
	 * leaves it as it is.
	 */
	private static final String HOST_NAME = "http://portal.example/";
	private static final String HTTP_SEPERATOR = "/";

	/**
	 * The msg.what value that makes mHandler fall back to a plain loadUrl without the prefetched
	 * cookies or the extra headers.
	 */
	private final int MSG_FAILED = 1;
	/**
	 * The target page. It is read by ProcessThread, mHandler and isPortalUrl, so it must be final
	 * in form before mThread.start().
	 */
	String url;

	/**
	 * The stored login number, or "" when none is saved. It becomes the value of the
	 * additionHeader header.
	 */
	String userNo;
	private final String additionHeader = "x-up-calling-line-id";
	/**
	 * Built lazily by makeAdditionalHttpHeaders. Once built, the same map is reused by the
	 * background fetch and by every later WebView load.
	 */
	private Map<String, String> additionalHttpHeaders;

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_main);
		
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		Log.v(TAG, "onCreate Url = " + url);
		if (TextUtils.isEmpty(url)) {
			url = HOST_NAME;
		}

		// Runs before the thread starts, because the thread issues its GET to url and sets cookies
		// against it.
		checkUrlFormat();

		SharedPreferences logInfo = this.getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		userNo = logInfo.getString("UserNo", "");

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings();

		setWebViewClient();
		// Must follow findViewById and the userNo read: the map copies the WebView's user agent
		// and userNo once and never refreshes them.
		makeAdditionalHttpHeaders();

		// mHandler was created on the main thread when the activity was constructed, so its
		// messages and posts run there.
		final ProcessThread mThread = new ProcessThread(mHandler);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadinfo));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Shown before the fetch starts. It is dismissed by mHandler on failure, or by
		// onPageFinished once the WebView loads a page.
		progressDialog.show();
		mThread.start();
	}

	private void checkUrlFormat() {
		if (!TextUtils.isEmpty(url) && !url.endsWith(HTTP_SEPERATOR)) {
			url = url + HTTP_SEPERATOR;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CookieSyncManager is set up before CookieManager is used. All WebView cookies are then
		// removed, so the session copied in by ProcessThread does not survive this activity.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.v(TAG, "onKeyDown Url = " + webView.getUrl());
		Log.v(TAG, "onKeyDown mLastUrl = " + mLastUrl);

		// Goes back only if the current page differs from the one recorded at the previous handled
		// back press. From history A→B, pressing back at B stores B and goes to A. If a redirect
		// lands on B again, the next press sees B == mLastUrl and passes the key to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !webView.getUrl().equals(mLastUrl)) {
			mLastUrl = webView.getUrl();
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any message hides the spinner, but only MSG_FAILED triggers a plain load of url.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == MSG_FAILED) {
				webView.loadUrl(url);
			}
		}
	};

	/**
	 * The page URL at the last back press that went back. It is null until the first such press.
	 */
	private String mLastUrl;

	private void sendFailedMessage() {
		Log.e(TAG, "sendFailedMessage = ");
		mHandler.sendEmptyMessage(MSG_FAILED);
	}

	/**
	 * Reads the host and port from the "settings" preferences, falling back to the defaults when
	 * they are unset. The result is set as the client's default proxy, so every request it sends
	 * goes through that host.
	 */
	public void setHttpClientProxy(HttpClient httpclient) {

		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		String proxy = settings.getString("portalProxyHost", "203.0.113.38");
		int port = settings.getInt("portalProxyPort", 3002);
		HttpHost proxyHost = new HttpHost(proxy, port);
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
	}

	private void setWebViewClient() {
		webView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Creates the map on the first call and returns the same instance afterwards. User-Agent is
	 * copied from the WebView so the prefetch and the WebView present the same agent string.
	 */
	private Map<String, String> makeAdditionalHttpHeaders() {

		if (additionalHttpHeaders == null) {
			additionalHttpHeaders = new HashMap<String, String>();
			additionalHttpHeaders.put("User-Agent", webView.getSettings()
			                                                .getUserAgentString());
			additionalHttpHeaders.put(additionHeader, userNo);
		}

		return additionalHttpHeaders;
	}

	private boolean isPortalUrl(String target) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(url)) {
			return false;
		}
		String targetHost = Uri.parse(target).getHost();
		String portalHost = Uri.parse(url).getHost();
		return targetHost != null && targetHost.equalsIgnoreCase(portalHost);
	}

	/**
	 * Keeps every navigation inside the WebView. The user-number header is attached only to pages
	 * on the same host as url.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.v(TAG, "shouldOverrideUrlLoading Url = " + url);
			if (isPortalUrl(url)) {
				webView.loadUrl(url, makeAdditionalHttpHeaders());
			} else {
				webView.loadUrl(url);
			}
			// Returns true because loadUrl has already been issued above; the WebView must not
			// load the URL a second time.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for every finished page. Dismissing an already hidden dialog here has no
			// visible effect.
			progressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Performs the prefetch off the main thread. It talks back only through the given handler.
	 */
	private class ProcessThread extends Thread {

		private Handler handler;

		public ProcessThread(Handler handler) {
			this.handler = handler;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			// The cast is kept because getCookieStore, used below, belongs to DefaultHttpClient.
			DefaultHttpClient httpClient = (DefaultHttpClient) Utility.getNewHttpClient(getApplicationContext());
			setHttpClientProxy(httpClient);

			HttpUriRequest request = new HttpGet(url);
			request.addHeader("Accept", "text/html,application/xml");
			request.addHeader("Content-Type", "text/html;charset=utf-8");

			Map<String, String> additionHeaders = makeAdditionalHttpHeaders();
			for (Map.Entry<String, String> entry : additionHeaders.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}

			HttpResponse response = null;
			// Allows at most 6 attempts. If all of them time out, response stays null and the
			// failure path runs.
			int tryCount = 6;
			// retry only on connect timeouts
			while (tryCount-- > 0) {
				try {
					response = httpClient.execute(request);
					break;
				} catch (ConnectTimeoutException e) {
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			// A null response or any status other than 200 takes the MSG_FAILED path.
			if (response != null
			            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					List<Cookie> cookies = httpClient.getCookieStore().getCookies();
					if (!cookies.isEmpty()) {
						Log.v(TAG, "cookie size = " + cookies.size());
						
						CookieSyncManager.createInstance(ZengZhiWebActivity.this);
						CookieManager cookieManager = CookieManager.getInstance();
						// Old WebView cookies are removed first, so only cookies from this fetch
						// remain.
						cookieManager.removeAllCookie();
						cookieManager.setAcceptCookie(true);
						
						// hand the session cookies over to the WebView
						for (Cookie cookie : cookies) {
							// Only name, value and domain are passed on; path, expiry and secure
							// flags are not copied. Each cookie is registered against url, not
							// against its own domain's URL.
							String cookieStr = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
							Log.v(TAG, "cookie = " + cookie.getName() + "; domain=" + cookie.getDomain());
							cookieManager.setCookie(url, cookieStr);
						}
						// Flushes the copied cookies before the load posted below can use them.
						CookieSyncManager.getInstance().sync();
					}

					// The WebView is only touched on the main thread. This post bypasses
					// handleMessage, so the spinner is hidden by onPageFinished instead.
					handler.post(new Runnable() {
						public void run() {
							webView.loadUrl(url, makeAdditionalHttpHeaders());
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				sendFailedMessage();
			}
		}
	}
}
