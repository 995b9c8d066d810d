/*
 * Shows a web page whose address comes in the launching intent's "url" extra, with a spinner
 * visible until the page finishes loading. onCreate reads the extras and the saved phone number,
 * turns on JavaScript and DOM storage, and registers the "toAndroid" bridge on API 17 and later.
 * It also shows a delete button when a record id was passed. ProcessThread.run is called directly
 * rather than started, so it installs the WebView clients and begins loading on the UI thread. Its
 * WebViewClient then routes each link, passes the phone number into the page's setTelephone
 * function after every load, and dismisses the spinner.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.telbetia.phone.common.DBAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页展示界面.
 *
 */
public class WebActivity extends Activity {
	/**
	 * Record key from the "id" extra; when empty or "NewActivityDetail" the delete button stays
	 * hidden, otherwise the delete handler removes this key.
	 */
	String id;
	WebView webView;
	String userNo;
	String inString;
	String url;

	/**
	 * Created and shown at the end of onCreate; dismissed by onPageFinished or by the load-failure
	 * catch in ProcessThread.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 页面加载成功信息
	 */
	Handler lhandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_main);

		// 获取传值
		Bundle idBundle = this.getIntent().getExtras();
		// The launching intent must carry extras; a missing bundle would throw here before the
		// page is set up.
		url = idBundle.getString("url");
		id = idBundle.getString("id");
		// 获取用户号码
		SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		userNo = settings.getString("UserNo", "");

		// 初始化webview
		webView = (WebView) findViewById(R.id.webview);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		// 启用Dom存储API
		websettings.setDomStorageEnabled(true);
		// 添加js接口. Before Android 4.2 a page could reach any method of the bridge by reflection,
		// so it is added only from 4.2 on, where pages see the @JavascriptInterface methods alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void Login() {
				// Bridge methods run on a WebView background thread, so the Login start is posted
				// to mHandler, which is built with the activity and so delivers on the UI thread.
				mHandler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(WebActivity.this, Login.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("from", "WebActivity");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}, "toAndroid");
		Button delButton = (Button) findViewById(R.id.title_btn2);
		if (TextUtils.isEmpty(id) || "NewActivityDetail".equals(id)) {

		} else {
			delButton.setVisibility(View.VISIBLE);
			delButton.setText(R.string.delete);
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DBAdapter dbAdapter = new DBAdapter(WebActivity.this);
						dbAdapter.open();
						// Whether or not a row was deleted, the caller gets result code 99 and the
						// page closes; only a thrown exception keeps it open with a failure toast.
						if (dbAdapter.delete(id)) {
							Toast.makeText(WebActivity.this, getString(R.string.deldone), Toast.LENGTH_SHORT)
									.show();
						}
						dbAdapter.close();
						WebActivity.this.setResult(99);
						WebActivity.this.finish();
					} catch (Exception e) {
						Log.e("WebActivity", "delete failed", e);
						Toast.makeText(WebActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		// 在主线程中执行加载
		ProcessThread mThread = new ProcessThread(lhandler);

		progressDialog = new ProgressDialog(WebActivity.this);
		progressDialog.setMessage(getString(R.string.loadinfo));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		// run() is called synchronously, not start(), so no new thread runs; the dialog is already
		// showing while the load begins.
		mThread.run();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private Handler mHandler = new Handler();

	/**
	 * 访问网络，返回数据.
	 */
	private class ProcessThread extends Thread {
		/**
		 * 页面加载数据初始化.
		 * 
		 * @param handler
		 *            ,标志加载.
		 */
		public ProcessThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * 初始化handler.
		 */
		private Handler handler;

		/**
		 * 线程运行.
		 */
		public void run() {
			try {
				webView.setWebViewClient(new WebViewClient() {
					// Always returns true, so the WebView never navigates on its own: an .mp4 goes
					// to an external video viewer (or loads in place if none exists), one fixed
					// address opens Login, another only shows a toast and stays on the page, and
					// anything else is loaded in this view.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if (url.endsWith(".mp4")) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(url);
							it.setDataAndType(uri, "video/*");
							try {
								startActivity(it);
							} catch (ActivityNotFoundException e) {
								view.loadUrl(url);
							}
						} else if (url.equals("http://baidu.com/")) {
							Intent intent = new Intent(WebActivity.this, Login.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putString("from", "WebActivity");
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (url.equals("http://portal.example/")) {
							Toast.makeText(WebActivity.this, getString(R.string.webdone),
									Toast.LENGTH_LONG).show();
						}

						else {
							view.loadUrl(url);
						}
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The number is read again on each finished page, so a login made after
						// onCreate is reflected; a stored "null" or empty value becomes '', giving
						// javascript:setTelephone('').
						SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
						String userNo = settings.getString("UserNo", "");
						if (userNo.equals("null") || userNo.equals("")) {
							userNo = "";
						}
						webView.loadUrl("javascript:setTelephone('" + userNo + "')");
						progressDialog.dismiss();
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
				});
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onGeolocationPermissionsShowPrompt(final String origin,
							final GeolocationPermissions.Callback callback) {
						// The prompt cannot be cancelled by touching outside, so the user must
						// choose; OK grants and Cancel denies, and the last argument false means
						// the choice is not remembered and the prompt returns on the next request.
						super.onGeolocationPermissionsShowPrompt(origin, callback);
						new AlertDialog.Builder(WebActivity.this).setMessage(origin).setCancelable(false)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
									}
								}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										callback.invoke(origin, false, false);
									}
								}).show();

					}

				});
				// Loading starts only after both clients are set, so the first navigation already
				// goes through them.
				webView.loadUrl(url);
			} catch (Exception e) {
				Log.e("WebActivity", "load failed", e);
				progressDialog.dismiss();
			}
		}
	}
}
