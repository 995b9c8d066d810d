/*
 * Shows one business's details from intent extras: service content, address, title and one or more
 * phone numbers, plus a map in a WebView loaded from a bundled asset page. After the page finishes
 * loading, the business coordinates and name are passed to the page's setLoc JavaScript function.
 * They are escaped first, so quotes or line breaks in the values cannot break the call. Tapping
 * the phone text dials the first number. It also builds a dialog about mobile data traffic and
 * holds two connectivity checks.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class VIPCompanyDetails extends Activity implements View.OnClickListener {

	private TextView companyAddress = null;
	private TextView companyTel = null;
	private TextView companyContent = null;
	private WebView mWebView = null;

	private String mTelephoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_company_details);

		companyAddress = (TextView) findViewById(R.id.tv_company_address);
		companyTel = (TextView) findViewById(R.id.tv_company_tel);
		companyContent = (TextView) findViewById(R.id.tv_vip_service_content);

		// Every field below is read from this bundle, and getString returns null for any key that
		// is missing.
		final Bundle bundle = getIntent().getExtras();

		companyContent.setText(bundle.getString("serviceContent"));
		companyAddress.setText(bundle.getString("unionAddress"));

		String unionMobileNo = bundle.getString("unionMobileNo");		
		if (!TextUtils.isEmpty(unionMobileNo)) {
			// Numbers are separated by semicolons and only the first is kept for dialing. For
			// example, "123456;789012" keeps tel[0] "123456" for dialing and shows both numbers,
			// one per line.
			String tel[] = bundle.getString("unionMobileNo").split(";");

			mTelephoneNumber = tel[0];
			if (tel.length > 1) {
				StringBuffer sbTel = new StringBuffer();
				for (int i = 0; i < tel.length; i++) {
					sbTel.append(tel[i] + "\n");
				}
				// drop the trailing line break
				companyTel.setText(sbTel.toString().substring(0, sbTel.length() - 1));
			} else{
				companyTel.setText(mTelephoneNumber);
			}
			// The listener is attached only when there are numbers, so the "none" text never
			// reacts to a tap.
			companyTel.setOnClickListener(this);
		}else{
			companyTel.setText(R.string.vip_business_tel_none);
		}

		setTitleAction(bundle);

		mWebView = (WebView) findViewById(R.id.mapWebView);
		//获取webView的配置
		WebSettings websettings = mWebView.getSettings();  
		//让webView支持js脚本
		websettings.setJavaScriptEnabled(true); 
		//让webView缓存dom节点
		websettings.setDomStorageEnabled(true); 
		//为webView设置一个webViewClient，页面加载完后在地图上定位商家，并拦截页面内的跳转
		mWebView.setWebViewClient(new WebViewClient() {

			@Override             
			public void onPageFinished(WebView view, String url) {               
				super.onPageFinished(view, url);               
				// The final bundle captured in onCreate supplies the values each time a page
				// finishes. A missing extra arrives in the page as the quoted text 'null'.
				mWebView.loadUrl("javascript:setLoc('"+ escapeJs(bundle.getString("unionLongitude"))
						+"','"+escapeJs(bundle.getString("unionLatitude"))+"','"
						+escapeJs(bundle.getString("unionCompany"))+"')"); 
			}               

			@Override             
			public boolean shouldOverrideUrlLoading(WebView view, String url) {               
				//返回true拦截所有跳转(防止调用系统浏览器)               
				return true;            
			}               
		}); 

		mWebView.loadUrl("file:///android_asset/apidemo.html");
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string.
	 */
	private static String escapeJs(String value) {
		// The caller wraps the result in single quotes, so null reaches the page as the string
		// 'null' and not as a JavaScript null.
		if (value == null) {
			return "null";
		}
		// Backslashes are escaped first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, O'Hara becomes O\'Hara.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * the head part of company details show
	 * @param bundle the data from parent activity
	 */
	private void setTitleAction(Bundle bundle) {
		((TextView)findViewById(R.id.title)).setText(bundle.getString("unionCompany"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn1:
			this.finish();
			break;
		case R.id.tv_company_tel:
			// Numbers of five characters or fewer are not dialed. ACTION_CALL places the call
			// directly instead of opening the dialer, which requires the call-phone permission.
			if (mTelephoneNumber != null && mTelephoneNumber.length() > 5) {
				//Redirect to Dial interface
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTelephoneNumber));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private static final int DIALOG_GPRS_TRAFFIC = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_GPRS_TRAFFIC:
			dialog = createGprsTrafficDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}  

	/**
	 * Both buttons have empty handlers, so a tap on either only dismisses the dialog.
	 */
	private Dialog createGprsTrafficDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.gprs_title)
		.setMessage(R.string.gprs_summary)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create();
		return dialog;
	}

	// available check
	private boolean isMobileConnected(){
		ConnectivityManager connectivityManager =
		(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetworkInfo = 
		connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Checks only the mobile data network. A device without one gives null info and reports
		// false.
		return mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// Checks whichever network is active and counts no active network as unavailable. It tests
		// isAvailable, not isConnected.
		return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
	}
}
