/*
 * Shows one company's location as a static map image, with the company name as the title. onCreate
 * reads the name and the longitude and latitude strings from the intent extras. When both
 * coordinates parse as doubles, it loads the map image built by buildMapUrl asynchronously and
 * shows it. Otherwise, after two seconds, the handler shows a failure toast and failure text.
 */
package com.telbetia.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbetia.phone.util.ImgCache.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class VipCompanyAddressActivity extends Activity {
	
	private TextView status;
	private ImageView localtionimg;
	private AsyncImageLoader asyncImageLoader; 	
	private String companyName;
	private double unionLongitude;
	private double unionLatitude;
	/**
	 * The only message the handler acts on.
	 */
	private static final int MSG_PARSE_LOCATION_FAILED = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vip_business_address);
	    Bundle bundle = this.getIntent().getExtras();  
	    // Must run before buildMapUrl, because it sets companyName.
	    setTitleAction(bundle);
	    boolean parseStatus = false;
	    // Both extras must be present and parse. A NumberFormatException leaves parseStatus false,
	    // which leads to the delayed failure message.
	    if (bundle.getString("unionLongitude")!=null && bundle.getString("unionLatitude")!=null) {
	    	try {
	    		this.unionLongitude = Double.parseDouble(bundle.getString("unionLongitude"));
	     	   	this.unionLatitude = Double.parseDouble(bundle.getString("unionLatitude"));
	     	   	parseStatus = true;
	    	} catch (NumberFormatException e) {
	    		
	    	}
	    }
		
	    status = (TextView) findViewById(R.id.title_in_image);
	    localtionimg = (ImageView) findViewById(R.id.cover);
		asyncImageLoader = new AsyncImageLoader();
		if (parseStatus) {
 	    	asyncImageLoader.loadDrawable(buildMapUrl(), new AsyncImageLoader.ImageCallback() {
 				@Override
 				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
 					// The loader passes a null drawable when the image could not be loaded; the
 					// status text then reports the failure instead of being hidden.
 					if (imageDrawable != null) {
 						status.setVisibility(View.GONE);
 						localtionimg.setBackgroundDrawable(imageDrawable);
 					} else {
 						status.setText(R.string.location_fail);;
 					}
 				}			
 			});		
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_PARSE_LOCATION_FAILED, 2000);
		}			
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PARSE_LOCATION_FAILED:
				Toast.makeText(VipCompanyAddressActivity.this, R.string.location_fail, Toast.LENGTH_LONG).show();
				status.setText(R.string.location_fail);;
				break;
			}
		}
	};
	
	/**
	 * The company name is URL-encoded as UTF-8. If encoding throws, for example on a null name,
	 * the preset encoded label stays. The same longitude,latitude pair, such as "114.3,30.5", is
	 * used for the centre, the label and the marker.
	 */
	private String buildMapUrl() {
		String encodName = "%E6%82%A8%E7%9A%84%E4%BD%8D%E7%BD%AE";
		try {
			encodName = URLEncoder.encode(this.companyName, "UTF-8");
		} catch (Exception ex) {
		}
		String latlong = this.unionLongitude + ","
				+ this.unionLatitude;
		
		StringBuffer sb = new StringBuffer(256);
		sb.append("http://api.map.baidu.com/staticimage?");
		sb.append("width=400&height=300");
		sb.append("&center=");
		sb.append(latlong);
		sb.append("&zoom=15&labels=");
		sb.append(latlong);
		sb.append("&labelStyles=");
		sb.append(encodName);
		sb.append(",1,12,0xFF0000,0xffffff,1&markers=");
		sb.append(latlong);
		sb.append("&markerStyles=m,");
		sb.append(encodName);
		return sb.toString();
	}
	
	private void setTitleAction(Bundle bundle) {
		this.companyName = bundle.getString("unionCompany");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(companyName);							
	}


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
     }
}
