/*
 * Shows paged search results for the keyword passed in the launching intent and loads further
 * pages as the user scrolls to the bottom. onCreate reads the keyword, builds the list with a
 * loading footer and starts loadSearchAticle on mThread. Each run fetches page currentPage, reads
 * totalPages, builds that page's Articles into a separate list and posts it to mHandler, which
 * appends it to artList on the main thread. onScroll raises currentPage and starts a new loader
 * only when the last row shows, more pages remain and no loader is alive. On the last page NOMORE
 * removes the footer.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.android.resource.Article;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.wheel.adapters.MediaEfficientAdapter;
import com.telbetia.phone.util.ImgCache.MediaImageDownload;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MediaSearchActivity extends ListActivity implements
		AbsListView.OnScrollListener {

	private ListView listView = null;
	EfficientAdapter adapter;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	List<Article> artList = new ArrayList<Article>();
	
	private String keyword = "";
	/**
	 * 1-based page number sent as bp; onScroll raises it before each new load, and most failures
	 * step it back but never below 1.
	 */
	private int currentPage = 1;
	/**
	 * Page count as text from the last response; it stays "0" until the first reply arrives, which
	 * keeps onScroll from requesting more early.
	 */
	private String totalPageString = "0";
	boolean loadingMore = false;
	boolean loading = true;
	private final int SHOW = 11;
	private final int NONE = 12;
	private final int NOMORE = 14;
	private View processView = null;
	/**
	 * The running loader, if any; onScroll starts a new one only when this is null or finished.
	 */
	private Thread mThread;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private MediaImageDownload asyncImageLoader;	
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_search_show);
		
		 keyword = getIntent().getStringExtra("keyword");	
		 adapter = new EfficientAdapter(MediaSearchActivity.this, artList);
		
		 listView = this.getListView();
         listView.setOnItemClickListener(new myItemClickListener());	
		asyncImageLoader = new MediaImageDownload();
		 processView = findViewById(R.id.process);
		 // Runs after listView is fetched, since it adds the footer, adapter and scroll listener
		 // to it.
		 init();		
		
		 mThread = new Thread(loadSearchAticle);
		 mThread.start();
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
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	     	if (keyCode == KeyEvent.KEYCODE_BACK) {
	     		MediaSearchActivity.this.finish();	
	     	}			   	 
	    		return super.onKeyDown(keyCode, event);
	    	}


	    /**
	     * Builds a centred row of a spinner and loading text and adds it as the list footer before
	     * setAdapter, the order older ListView versions require for footers. The footer counts in
	     * onScroll's totalItemCount and keeps the loading row at the bottom until NOMORE removes
	     * it.
	     */
	    private void init() {
	    		LinearLayout layout = new LinearLayout(this);
	    			layout.setOrientation(LinearLayout.HORIZONTAL);
	    				progressBar = new ProgressBar(this);
	    					progressBar.setPadding(0, 0, 15, 0);
	    						layout.addView(progressBar, mLayoutParams);
	    							TextView textView = new TextView(this);
	    								textView.setText(R.string.loadinfo);
	    									textView.setGravity(Gravity.CENTER_VERTICAL);
	    										layout.addView(textView, FFlayoutParams);
	    											layout.setGravity(Gravity.CENTER);
	    												loadingLayout = new LinearLayout(this);
	    													loadingLayout.addView(layout, mLayoutParams);
	    														loadingLayout.setGravity(Gravity.CENTER);
	    															listView.addFooterView(loadingLayout);	

	    																listView.setAdapter(adapter);
	    																listView.setOnScrollListener(this);	
	    																			}


	    	
	    		/**
	    		 * Created on the main thread, so its cases may touch views and artList; loader
	    		 * pages reach artList only through this handler.
	    		 */
	    		Handler mHandler = new Handler() {
	    			public void handleMessage(Message msg) {
	    				super.handleMessage(msg);
	    				switch (msg.what) {
	    				
	    				case SHOW:
	    					
	    					processView.setVisibility(View.GONE);
	    					// The adapter has been attached since init; the page the loader read
	    					// goes into artList here, on the UI thread, and the adapter is told.
	    					artList.addAll((List<Article>) msg.obj);
	    					adapter.notifyDataSetChanged();
	    				
	    					break;
	    					
	    				// NONE leaves the views as they are; the loader posts NOMORE right after
	    				// it, because currentPage 1 is not below zero pages.
	    				case NONE:    			
	    					break;
	    					
	    				// Last page: its rows are appended, the loading footer goes away and the
	    				// spinner is hidden.
	    				case NOMORE:
	    					artList.addAll((List<Article>) msg.obj);
	    					listView.removeFooterView(loadingLayout);
	    					processView.setVisibility(View.GONE);
	    				break;
	    					
	    				
	    				// Shows the server message from the HollyphoneException and leaves the
	    				// spinner as it is.
	    				case 6001 :
	    					Toast.makeText(MediaSearchActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
	    				break;
	    				
	    				case 9000:
	    					processView.setVisibility(View.GONE);
	    					Toast.makeText(MediaSearchActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
	    				break;
	    				
	    				}
	    					     	
	    		}
	    		
	    	};
	    		
	    		Runnable loadSearchAticle = new Runnable() {   //搜索列表的线程
	    			public void run() {
	    				try {
	    					
	    					String result = getData(mhollyphone);
	    					List<Article> page = new ArrayList<Article>();

	    					// Expects hits.result as the array and hits.totalPages as a number in
	    					// text; any other shape throws and reaches the generic catch.
	    					JSONArray list = JSON.parseObject(result)
	    							.getJSONObject("hits").getJSONArray("result");
	    					
	    					totalPageString = JSON.parseObject(result)
	    							.getJSONObject("hits").getString("totalPages");
	    					  	// Zero pages means no hits, so NONE is posted and no rows are
	    					  	// built, but control still reaches the page check below.
	    					  	if(Integer.parseInt(totalPageString) == 0 ){
	    		    				Message msg = new Message();					
					    			msg.what = NONE;
					   				mHandler.sendMessage(msg);	    		    				
	    			    		}else{
	    					for (int i = 0; i < list.size(); i++) {

	    						Article article = new Article();
	    						
	    						article.setArticleId(list.getJSONObject(i).getString("articleId"));
	    						article.setTitle(list.getJSONObject(i).getString("title"));
	    						article.setAbstractInfo(list.getJSONObject(i).getString("abstractInfo"));
	    						article.setFileSize(Long.parseLong(list.getJSONObject(i).getString("fileSize")));
	    						String temImgUrl = list.getJSONObject(i).getString("imgThumb");
	    						String temContent = list.getJSONObject(i).getString("androidUrl");
		    					if(!temImgUrl.equals("")){
		    					String imgUrl = Hollyphone.getMEDIADOMAIN() + temImgUrl;
		    					article.setImgUrl(imgUrl);
		    					}else{
		    						article.setImgUrl("");
		    					}
		    					
		    					
		    					if(!temContent.equals("")){
		    					// Drops the first nine characters of androidUrl before prefixing
		    					// the media domain, as the recommend list does; a shorter
		    					// non-empty value throws.
		    					String conUrl = Hollyphone.getMEDIADOMAIN() + temContent.substring(9, temContent.length());
		    					article.setContentUri(conUrl);
		    					}else{
		    						article.setContentUri("");
		    					}
	    						page.add(article);
	    						}
	    			    		}
	    					
	  		    			// Example with totalPages 3: pages 1 and 2 post SHOW, page 3 posts
	  		    			// NOMORE, and onScroll then stops because 3 < 3 is false.
	  		    			if(currentPage >= Integer.parseInt(totalPageString)){
	    						Message msg = new Message();					
		    			   		msg.what = NOMORE;
		    			   		msg.obj = page;
		    			   		mHandler.sendMessage(msg);		    						    					
	    					}else{
	    						Message msg = new Message();					
			    			    msg.what = SHOW;
			    			    msg.obj = page;
			    			    mHandler.sendMessage(msg);	
	    					}
	    				} catch (MalformedURLException e) {
	    					// MalformedURLException is a subclass of IOException, so it has to be
	    					// caught first. Both branches post 9000 and step back the page.
	    					e.printStackTrace();
	    					// Stepping back lets the next scroll to the bottom ask for the same
	    					// page again; page 1 stays at 1.
	    					if (currentPage > 1) currentPage -= 1;
	    					mHandler.sendEmptyMessage(9000);
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    					if (currentPage > 1) currentPage -= 1;
	    					mHandler.sendEmptyMessage(9000);
	    				}catch (HollyphoneException e) {
	    	    				// Status 6001 shows the server message; other status codes post
	    	    				// 9000 and step back the page.
	    	    				if (e.getStatusCode() != 6001) {
	    	    					if (currentPage > 1) currentPage -= 1;
	    	    					mHandler.sendEmptyMessage(9000);
	    	    				}
	    	    				if (e.getStatusCode() == 6001) {
	    	    					Message msg = new Message();
	    	    					msg.what = 6001;
	    	    					msg.obj = e.getMessage();
	    	    					mHandler.sendMessage(msg);
	    	    				}	    				
	    	    			} catch (Exception e) {
	    					e.printStackTrace();
	    					Message msg = new Message();
	  				    msg.what = 9000;
	    					mHandler.sendMessage(msg);
	    				}
	    			}
	    		};
	    	
	    		 /**
	    		  * Hides the spinner and refreshes the list; it touches views, so it has to run on
	    		  * the main thread.
	    		  */
	    		 Runnable returnRes = new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					
	    					processView.setVisibility(View.GONE);
	        				adapter.notifyDataSetChanged();
	        					
	    					
	    				}
	    			};

	    	    	@Override
	    	    	public void onScrollStateChanged(AbsListView view, int scrollState) {

	    	    	}

	    	    	@Override
	    	    	public void onScroll(AbsListView view, int firstVisibleItem,
	    	    			int visibleItemCount, int totalItemCount) {

	    	    		// Example: first visible 5 plus 6 visible equals 11 total rows (10
	    	    		// articles and the footer), so the bottom is on screen, and a page is
	    	    		// requested only if currentPage is below totalPages.
	    	    		if ((firstVisibleItem + visibleItemCount == totalItemCount)
	    	    				&& (Integer.valueOf(currentPage) < Integer.valueOf(totalPageString))) {
	    	    			// Checking the thread keeps scroll events from starting a second
	    	    			// request while one runs; currentPage is raised before the thread
	    	    			// starts because getData reads it.
	    	    			if (mThread == null || !mThread.isAlive()) {							
	    	    					currentPage += 1;							
	    	    					mThread = new Thread(loadSearchAticle);
	    	    					mThread.start();
	    	    			}
	    	    		}
	    	    	}
	    	
	    	    	 private class myItemClickListener implements AdapterView.OnItemClickListener {

	    	    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    	    					long arg3) {
	    	    				
	    	    				Intent it = new Intent(MediaSearchActivity.this, MediaWebActivity.class);	 			
	    	    				// Tapping the footer gives a position equal to artList.size(),
	    	    				// which has no article, so the tap is ignored.
	    	    				if (arg2 >= artList.size()) return;
	    	    				Article article = artList.get(arg2);				
	    	    				Bundle bundle = new Bundle();
	    	    				bundle.putString("contentUri", article.getContentUri());
	    	    				bundle.putString("articleId", article.getArticleId());
	    	    				bundle.putString("title", article.getTitle());
	    	    				it.putExtras(bundle);
	    	    				MediaSearchActivity.this.startActivity(it);
	    	    			}		
	    	    		}

	    	    		

	    	    		/**
	    	    		 * Static, so it keeps no reference to the activity; it reuses the shared
	    	    		 * adapter and changes only the row hook.
	    	    		 */
	    	    		private static class EfficientAdapter extends MediaEfficientAdapter {

	 						public EfficientAdapter(Context context, List<? extends Article> artList) {
								super(context, artList);
							}

							/**
							 * Blanks the holder's con text for the row being set up.
							 */
							@Override
							protected void hookSetView(ViewHolder viewHolder) {
								viewHolder.con.setText("");
							}
	    	    		}
	    	    		
	    	    		/**
	    	    		 * Builds a GET to the search server with q as the keyword, pnum as the
	    	    		 * stored user number or a fixed fallback, and bp as currentPage, read at
	    	    		 * call time on the loader thread.
	    	    		 */
	    	    		private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException {

	    	            String url = Hollyphone.getMEDIASEARCHSERVER() + "search";	
	    	            
	    	            HollyphoneParameters bundle = new HollyphoneParameters();           
	    	            bundle.add("q", keyword);
	    	            String userNo = getSharedPreferences(Login.LOGIN_INFO, 0).getString("UserNo", "10000000000");
	    	            bundle.add("pnum", userNo);
	    	            bundle.add("bp", String.valueOf(currentPage));
	    	            String  rlt = hollyphone.request(MediaSearchActivity.this, url, bundle, "GET", null);
	    	            
	    	            return rlt;
	    	    		}
	    	    		   

}
