/*
 * Shows a web page named by the intent's "url" extra in a WebView, with JavaScript and DOM storage
 * on and caching off. Pages can reach the native login screen through the JavaScript bridge
 * "toAndroid". ProcessThread installs a WebViewClient that routes every link by fixed rules, and
 * adds the stored user fields to links on the start page's host. It also installs a
 * WebChromeClient that grants geolocation only to that host, then loads the start page. The back
 * key sets a result code when the caller passed id "NewActivityDetail".
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class RobotWebActivity extends Activity {
	
	WebView webView;
	String url;
	String id;
	String userNo;
	String inString;
	/**
	 * Bound to the UI thread; it runs the bridge callback and the WebView setup there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ivr_web_main);
		
		mLoadingBar = (ProgressBar) findViewById(R.id.ivr_web_loading);
		Bundle idBundle = getIntent().getExtras();
		// Both extras are read without a null check; url is also the host reference for
		// isStartPageHost.
		url = idBundle.getString("url");
		id= idBundle.getString("id");
		
		//获取到用户号码
		SharedPreferences settings = this.getSharedPreferences(Login.LOGIN_INFO, 0);
		userNo = settings.getString("UserNo", "");

		webView = (WebView) findViewById(R.id.webview);
		
		WebSettings websettings = webView.getSettings(); 
		websettings.setJavaScriptEnabled(true);//设置js可用
		websettings.setDomStorageEnabled(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Bridge methods are called on a WebView background thread, so Login posts its work to
		// mHandler before starting an activity.
		webView.addJavascriptInterface(new Object(){
		            @JavascriptInterface
		            public void Login() {//对应html点击登录
		            mHandler.post(new Runnable() {
		                @Override
		                public void run() {
		                	// CLEAR_TOP reuses an existing Login in the task, and "from" tells
		                	// Login that it was opened from this screen.
		                	Intent intent = new Intent(RobotWebActivity.this,Login.class).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putString("from", "WebActivity");
							intent.putExtras(bundle);
							startActivity(intent);
		                }
		           });
		     }
		}, "toAndroid");//toAndroid接口名 ，和js调多得函数一致
		// 在主线程中执行加载
		ProcessThread mThread = new ProcessThread(lhandler);
		// post only calls run() on the UI thread as a Runnable; ProcessThread is never started as
		// its own thread, which keeps every WebView call on the UI thread.
		mHandler.post(mThread);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private class ProcessThread extends Thread {
		private Handler handler;

		public ProcessThread(Handler handler) {
			this.handler = handler;
		}

		// 重写该方法，加载WebView组件
		@Override
		public void run() {
			try {
				webView.setWebViewClient(new WebViewClient() {

					// 重写shouldOverrideUrlLoading方法，使点击网页里面的链接或者按某个钮弹出跳转页面仍在该WebView而不是打开系统浏览器页面
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// 验证各个url规则
						if (url.endsWith(".mp4")) {
							// 播放定型视频参数

	                        Intent intentvideo = new Intent(Intent.ACTION_VIEW);  
	  
	                        Uri uri = Uri.parse(url);  
	  
	                        intentvideo.setDataAndType(uri, "video/*");  
	                       
	                        startActivity(intentvideo);  
						} else if (url.equals("http://baidu.com/")) {

							// 跳转登录 跳转参数
							Log.i("webview", url);
							
							Intent intent = new Intent(RobotWebActivity.this,Login.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP );
							Bundle bundle = new Bundle();
							bundle.putString("from", "WebActivity");
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (url.equals("http://webdone.example/")) {

							Toast.makeText(RobotWebActivity.this, getString(R.string.webdone), Toast.LENGTH_LONG).show();

						} else if (!isStartPageHost(url)) {
							// Links to other hosts load unchanged in the same WebView, with no
							// user fields added.
							view.loadUrl(url);
						} else {
							SharedPreferences userInfo = getSharedPreferences(
									Login.LOGIN_INFO, 0);
							String userNo = userInfo.getString("UserNo", "");

							// A stored literal "null" counts as no user, so an empty mobileTeleNo
							// is sent.
							if(userNo.equals("null"))
								userNo = "";
							
							String vestAreaId = userInfo.getString("VestAreaId",
									"");
							String productNo = userInfo
									.getString("ProductNo", "");

							String customerBrand = userInfo.getString(
									"CustomerBrand", "");

							
							view.loadUrl(Uri.parse(url).buildUpon()
									.appendQueryParameter("mobileTeleNo", userNo)
									.appendQueryParameter("vestAreaId", vestAreaId)
									.appendQueryParameter("productNo", productNo)
									.appendQueryParameter("activityId", "")
									.appendQueryParameter("systemType", "android")
									.appendQueryParameter("customerBrand", customerBrand)
									.build().toString());
						}
						// Every branch returns true, so the WebView never follows a link by
						// itself; only the loadUrl calls above change the page.
						return true;
					}

					// 重写onPageFinished方法，使页面加载成功消除加载进度圈
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The spinner is hidden after the first page finishes, and nothing here
						// shows it again.
						mLoadingBar.setVisibility(View.GONE);
					}

					// 重写onPageStarted方法，页面开始加载时记录地址
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						Log.i("webview", url);						
					}

				});
				
				webView.setWebChromeClient(new WebChromeClient(){
					@Override
					public void onGeolocationPermissionsShowPrompt(
							String origin,
							GeolocationPermissions.Callback callback) {
						super.onGeolocationPermissionsShowPrompt(origin, callback);
						// Permission is granted only when the origin's host matches the start
						// page's host, and the false flag keeps the choice from being retained.
						callback.invoke(origin, isStartPageHost(origin), false);
					}
				});

				webView.loadUrl(url);
			} catch (Exception e) {

			}
		}
	}

	Handler lhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoadingBar.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onBackPressed() {
		// A caller opened with this id gets the result code R.id.ivr_item_title; any other id just
		// finishes.
		if(id.equals("NewActivityDetail")){
			setResult(R.id.ivr_item_title);
			finish();
		}else{
			finish();
		}
		
	}
	
	private ProgressBar mLoadingBar;
	
	private boolean isStartPageHost(String link) {
		// Either value null gives false, so geolocation is denied and no user fields are appended.
		if (url == null || link == null) {
			return false;
		}
		String startHost = Uri.parse(url).getHost();
		String linkHost = Uri.parse(link).getHost();
		return startHost != null && startHost.equalsIgnoreCase(linkHost);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
