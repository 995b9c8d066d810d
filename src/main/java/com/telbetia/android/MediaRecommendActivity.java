/*
 * Shows a list of recommended articles fetched once from the comment server. onCreate inflates the
 * layout, builds the adapter over artList and starts loadNewAticle on a new thread. That runnable
 * calls getData, turns each JSON entry into an Article in artList, and posts a result code to
 * mHandler. mHandler runs on the main thread and either attaches the adapter and hides the
 * spinner, or shows the empty prompt or a toast. Tapping a row opens MediaWebActivity with that
 * article's content URI, id and title.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.android.resource.Article;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.wheel.adapters.MediaEfficientAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MediaRecommendActivity extends Activity{

	private ListView listView = null;
	private MediaEfficientAdapter adapter;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	/**
	 * Filled by the loader thread and read by the adapter and the click listener; rows are
	 * appended in the server's order, so a row position indexes straight into it.
	 */
	private List<Article> artList = new ArrayList<Article>();
	/**
	 * Message codes for mHandler; besides these two the handler also takes 6001, with the server
	 * message in obj, and 9000 for a generic failure.
	 */
	private final int SHOW = 11;
	private final int EMPTY = 12;
	private View processView = null;
	private LinearLayout emptyLayout;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_list_layout);
		processView = findViewById(R.id.process);
		listView = (ListView) super.findViewById(R.id.media_list);
		// The adapter is built here but attached only when SHOW arrives, so the list stays blank
		// behind the spinner until loading ends.
		adapter = new MediaEfficientAdapter(MediaRecommendActivity.this, artList);
		listView.setOnItemClickListener(new myItemClickListener());
        
		emptyLayout = (LinearLayout) findViewById(R.id.empty_prompt);
		
		
		// Network work runs off the main thread, and its results come back only through mHandler.
		Thread thread = new Thread(loadNewAticle);
		thread.start();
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
	  /**
	   * Back finishes the activity and still passes the key on to the superclass.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	     	if (keyCode == KeyEvent.KEYCODE_BACK) {
	     		MediaRecommendActivity.this.finish();	
	     	}			   	 
	    		return super.onKeyDown(keyCode, event);
	    	}


	    

	    	/**
	    	 * Created while the activity is constructed on the main thread, so handleMessage runs
	    	 * there and may touch views.
	    	 */
	    	Handler mHandler = new Handler() {
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    			switch (msg.what) {
	    			case SHOW:
	    			 	listView.setAdapter(adapter);
	    			 	adapter.notifyDataSetChanged();
	    			    processView.setVisibility(View.GONE);
	    			  
	    			    break;
	    			 
	    			case EMPTY:
	    				processView.setVisibility(View.GONE);
	    				emptyLayout.setVisibility(View.VISIBLE);
	    				break;
	    			    
	    			// msg.obj carries the HollyphoneException message text.
	    			case 6001:
	    				processView.setVisibility(View.GONE);
	    				Toast.makeText(MediaRecommendActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
	    			break;
	    			case 9000:
	    				processView.setVisibility(View.GONE);
	    				Toast.makeText(MediaRecommendActivity.this, R.string.nodata,Toast.LENGTH_LONG).show();
	    				break;
	    			}
	    		}
	    	};
	    	
	    	
	    	
	    	Runnable loadNewAticle = new Runnable() {   //读取文章列表
	    		public void run() {
	    			try {

	    				String result = getData(mhollyphone);

	    				// Expects a body shaped as returnDTO.commArticles holding an array; a
	    				// different shape or a non-numeric fileSize throws and ends in the generic
	    				// catch, which posts 9000.
	    				JSONArray list = JSON.parseObject(result)
	    						.getJSONObject("returnDTO").getJSONArray("commArticles");

	    				for (int i = 0; i < list.size(); i++) {

	    					Article article = new Article();
	    					article.setArticleId(list.getJSONObject(i).getString("articleId"));
	    					article.setTitle(list.getJSONObject(i).getString("title"));
	    					article.setAbstractInfo(list.getJSONObject(i).getString("abstractInfo"));
	    					article.setHasVideo(list.getJSONObject(i).getString("hasVideo"));
	    					article.setFileSize(Long.parseLong(list.getJSONObject(i).getString("fileSize")));
	    					String temImgUrl = list.getJSONObject(i).getString("imgThumb");
	    					String temContent = list.getJSONObject(i).getString("androidUrl");
	    					// Thumbnail paths are relative and get the media domain prefixed; an
	    					// empty one stays empty.
	    					if(!temImgUrl.equals("")){
	    					String imgUrl = Hollyphone.getMEDIADOMAIN() + temImgUrl;
	    					article.setImgUrl(imgUrl);
	    					}else{
	    						article.setImgUrl("");
	    					}
	    					
	    					
	    					if(!temContent.equals("")){
	    					// The first nine characters of androidUrl are dropped before the media
	    					// domain is added, so a 12-character value keeps its last 3. A
	    					// non-empty value shorter than nine characters throws and lands in the
	    					// generic catch.
	    					String conUrl = Hollyphone.getMEDIADOMAIN() + temContent.substring(9, temContent.length());
	    					article.setContentUri(conUrl);
	    					}else{
	    						article.setContentUri("");
	    					}
	    					artList.add(article);

	    				}
	    				Message msg = new Message();					
	    				// An array with no entries leaves artList empty, which shows the empty
	    				// prompt instead of the list.
	    				if(artList.size() == 0){
	    					msg.what = EMPTY;	
	    				}else{
	    					msg.what = SHOW;	
	    				}
	    				mHandler.sendMessage(msg);

	    			} catch (MalformedURLException e) {
	    				// MalformedURLException is a subclass of IOException, so it has to be
	    				// caught first. Both branches post 9000.
	    				e.printStackTrace();
	    				mHandler.sendEmptyMessage(9000);
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				mHandler.sendEmptyMessage(9000);
	    			} catch (HollyphoneException e) {
	    				// Status 6001 shows the server message; other status codes post 9000.
	    				if (e.getStatusCode() == 6001) {
	    					Message msg = new Message();
	    					msg.what = 6001;
	    					msg.obj = e.getMessage();
	    					mHandler.sendMessage(msg);
	    				} else {
	    					mHandler.sendEmptyMessage(9000);
	    				}	    				
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				Message msg = new Message();
	    				msg.what = 9000;
	    				mHandler.sendMessage(msg);
	    			}
	    		}
	    	};

	    	
	    	 private class myItemClickListener implements AdapterView.OnItemClickListener {

	    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    					long arg3) {
	    				
	    				Intent it = new Intent(MediaRecommendActivity.this, MediaWebActivity.class);	 			
	    				// arg2 is the row position, which matches artList's index because this
	    				// list has no header or footer.
	    				Article article = artList.get(arg2);				
	    				Bundle bundle = new Bundle();
	    				bundle.putString("contentUri", article.getContentUri());
	    				bundle.putString("articleId", article.getArticleId());
	    				bundle.putString("title", article.getTitle());
	    				it.putExtras(bundle);
	    				MediaRecommendActivity.this.startActivity(it);
	    			}		
	    		}	

	    		private String getData(Hollyphone hollyphone) throws MalformedURLException,
	    				IOException, HollyphoneException {

	    			String url = Hollyphone.getMEDIACOMMENTSERVER() + "comarticle/show";

	    			HollyphoneParameters bundle = new HollyphoneParameters();
	    			// Falls back to a fixed number when no UserNo is stored in the login
	    			// preferences.
	    			String userNo = getSharedPreferences(Login.LOGIN_INFO, 0).getString("UserNo", "10000000000");
	    			bundle.add("pnum", userNo);
	    			String rlt = hollyphone.request(MediaRecommendActivity.this, url, bundle, "GET", null);
	    			return rlt;
	    		}
	   
}
