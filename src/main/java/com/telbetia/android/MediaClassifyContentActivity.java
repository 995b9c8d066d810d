/*
 * Shows a paged list of articles for one category and opens an article in MediaWebActivity when it
 * is tapped. The category code in the "contentId" extra picks the title and the parentId sent with
 * each request. A background Runnable fetches one page as JSON and builds Article objects. It
 * posts them to a UI-thread Handler, which appends them to artList, advances currentPage and
 * clears mLoading. Scrolling to the bottom starts the next load, but only after the server has
 * said another page exists. Because of this shared state, loads run one at a time and each page is
 * appended in order.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MediaClassifyContentActivity  extends Activity
                                       implements AbsListView.OnScrollListener{
	private ListView listView = null;
	private MediaEfficientAdapter adapter;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private List<Article> artList = new ArrayList<Article>();
	/**
	 * Handler message codes for the success and empty cases. Their values are kept apart from the
	 * 6001 and 9000 codes that the loader also posts.
	 */
	private final int SHOW = 11;
	private final int EMPTY =12;
	private View processView=null;
	private int currentPage = 1;//需要加载的页数
	/**
	 * Stays "" until the first page arrives, so onScroll cannot start a load before the first
	 * fetch from onCreate has finished. After that it holds "true" or "false".
	 */
	private String HasNext="";//是否有下一页
	private ProgressBar progressBar;//列表底部正在加载的进度条
	private LinearLayout loadingLayout;//进度条添加到的Layout
	/**
	 * mLayoutParams wraps its content and FFlayoutParams fills its parent. Both are used only to
	 * build the loading footer in init.
	 */
	private ViewGroup.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams=new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	
	private Button backButton;
	private TextView titleTextView = null;	
	private int contentId;
	private String titleString;
	/**
	 * Sent as the parentId request parameter and set once in iniView from contentId. The default
	 * case leaves it empty.
	 */
	private String parentId;
	private LinearLayout emptyLayout;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.classify_media_list_layout);
		
		// With no extra, contentId is 0, which falls to the default case in iniView.
		contentId = this.getIntent().getIntExtra("contentId", 0);
		
		// iniView must run before init because init uses listView and adapter, which iniView
		// creates. The first page is fetched only after both have run, so the handler has views to
		// update.
		iniView();
		init();
		
		Thread nextThread=new Thread(loadNewAticle);
		nextThread.start();
	}
	
	/**
	 * The switch only sets strings. The views found below are needed by init and by the handler,
	 * so this method runs first.
	 */
	private void iniView(){
		switch(contentId){
			case MediaClassifyActivity.JICHUZHISHI: 
				titleString = "基础常识";
				parentId = "4235";
				break;
			case MediaClassifyActivity.SHOUJIZIFEI: 
				titleString = "手机资费";	
				parentId = "4234";
				break;
			case MediaClassifyActivity.SHOUJISHANGWANG: 
				titleString = "手机上网";
				parentId = "4229";
				break;
			case MediaClassifyActivity.SHOUJICAOZUO: 
				titleString = "手机操作";
				parentId = "4228";
				break;
			case MediaClassifyActivity.ZENGZHIYEWU: 
				titleString = "增值业务";
				parentId = "4236";
				break;	
			case MediaClassifyActivity.GUOJIYEWU: 
				titleString = "国际业务";
				parentId = "4230";
				break;	
			case MediaClassifyActivity.JIFENFUWU: 
				titleString = "积分服务";
				parentId = "4231";
				break;
			case MediaClassifyActivity.FUWUQUDAO: 
				titleString = "服务渠道";	
				parentId = "4232";
				break;	
			case MediaClassifyActivity.WUXIANSHANGWANGKA: 
				titleString = "无线上网";
				parentId = "4237";
				break;
			case MediaClassifyActivity.GUHUAYEWU: 
				titleString = "固话业务";
				parentId = "4233";
				break;
			case MediaClassifyActivity.KUANDAIYEWU: 
				titleString = "宽带业务";
				parentId = "4282";
				break;
			case MediaClassifyActivity.HUIYUANFUWU: 
				titleString = "会员服务";	
				parentId = "4283";
				break;							    	
			default:
				titleString = "";
				parentId = "";	
		}
		
		titleTextView = (TextView)findViewById(R.id.title);
		titleTextView.setText(titleString);
	    
		backButton = (Button)findViewById(R.id.title_btn1);
		backButton.setText("返回");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View view)
	    	{
	    		finish();
	    	}
	    });
		
		processView = findViewById(R.id.process);
		listView = (ListView)super.findViewById(R.id.media_list);
		// The adapter is given artList itself. That is why the handler can append to artList and
		// then call notifyDataSetChanged without passing the adapter a new list.
		adapter = new MediaEfficientAdapter(this,artList);
		listView.setOnItemClickListener(new myItemClickListener());
		
		emptyLayout = (LinearLayout)findViewById(R.id.empty_prompt);
	}
	
	@Override
    protected void onResume() {
        super.onResume();  
        // 初始化umeng 统计后台
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Tells the adapter to end its tasks early once the activity is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        adapter.setExitTasksEarly(true);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch(keyCode){  
    	case KeyEvent.KEYCODE_BACK:
    		this.finish();
            break;  
    	}  
    	return super.onKeyDown(keyCode, event);  
    }
    
    /**
     * Builds the footer: a spinner and a loading text centred in a horizontal row. The handler
     * removes this footer once no further page exists or a load fails.
     */
    private void init(){
		//初始化底部加载的进度条
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar=new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar,mLayoutParams);
		TextView textView=new TextView(this);
		textView.setText(R.string.loadinfo);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView,FFlayoutParams);
		layout.setGravity(Gravity.CENTER);			
		loadingLayout=new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views. It sits after the articles, so its position equals artList.size().
		listView.addFooterView(loadingLayout);//添加底部视图
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);//listView设置滚动监听
    }
    
    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there.
     * Only this code changes artList, currentPage, HasNext and the views.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) { 
        	super.handleMessage(msg);  
        	// Cleared for every message code, so whatever result the last load had, the next
        	// bottom-of-list scroll may start another load.
        	mLoading = false;
        	switch (msg.what) { 
        	case SHOW:
        		//设置是否有下一页
				HasNext = String.valueOf(msg.arg1 == 1);
				// For example, if page 1 arrives with arg1 1, currentPage becomes 2 and the footer
				// stays, so the next scroll fetches page 2. With arg1 0 the footer is removed and
				// HasNext becomes "false", which stops further loads.
				if(msg.arg1 == 1){
					currentPage++;
				}
				else{
					listView.removeFooterView(loadingLayout);
				}
				// the page the loader read goes into artList here, on the UI thread, and the adapter is told
				artList.addAll((List<Article>) msg.obj);
				//刷新listview      和setAdapter不同，只是更新已有的listview,并不是从新生成一个
          		adapter.notifyDataSetChanged();
        	    processView.setVisibility(View.GONE);   			
    			break;
    		// 6001 carries the server's message from a HollyphoneException, and that message is
    		// shown as is.
    		case 6001:
    			listView.removeFooterView(loadingLayout);
    			processView.setVisibility(View.GONE);
    			listView.removeFooterView(loadingLayout);
    			Toast.makeText(MediaClassifyContentActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
    			break;
    		case 9000://没有取到数据
    			listView.removeFooterView(loadingLayout);
    			processView.setVisibility(View.GONE);
    			listView.removeFooterView(loadingLayout);
    			Toast.makeText(MediaClassifyContentActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
    			break;
    		// Sent only when nothing has ever been loaded, so the empty prompt replaces a list
    		// that has never had any rows.
    		case EMPTY://没有取到数据
    			processView.setVisibility(View.GONE);
    			emptyLayout.setVisibility(View.VISIBLE);
    			
    			listView.removeFooterView(loadingLayout);
    			break;
			}
        }	
    };
    
    /**
     * Failure paths: MalformedURLException is only printed, and IOException posts 9000. A
     * HollyphoneException posts 6001 with its message for that status code and 9000 otherwise. Any other exception, such as missing
     * JSON nodes or a non-numeric fileSize, posts 9000.
     */
    private Runnable loadNewAticle=new Runnable(){
		@Override
    	public void run(){
    		try{
    			
    			// Reads currentPage at the moment the load starts. currentPage changes only in the
    			// handler, after this load's result has been posted.
    			String result = getData(mhollyphone,currentPage);
    			//返回的json字符串里面取出articles
             	//根据articles节点下面得result节点得到articlres的数组集合
             	JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONObject("articles").getJSONArray("result");
             	//获取HasNext的值 判断下一页是否存在
             	String hasNext=JSON.parseObject(result).getJSONObject("returnDTO").getJSONObject("articles").getString("hasNext");
    			
    			// Each page is collected here and appended to artList, which backs the adapter, on the UI
    			// thread (SHOW), so the list grows across pages.
    			List<Article> page = new ArrayList<Article>();
    			// Every field is read as a string. A missing or non-numeric fileSize makes
    			// Long.parseLong throw, and that sends the whole page to the generic catch.
    			for(int i=0;i<list.size();i++){
    				Article article = new Article();
    				//每篇文章的id
    				article.setArticleId(list.getJSONObject(i).getString("articleId"));
    				//每篇文章的标题
    				article.setTitle(list.getJSONObject(i).getString("title"));
    				//每篇文章的摘要
    				article.setAbstractInfo(list.getJSONObject(i).getString("abstractInfo"));
    				//文件大小
    				article.setFileSize(Long.parseLong(list.getJSONObject(i).getString("fileSize")));
    				//判断是否有视频
    				article.setHasVideo(list.getJSONObject(i).getString("hasVideo"));
    				//图片地址
    				String temImgUrl = list.getJSONObject(i).getString("imgThumb");
    				//文章内容地址
    				String temContent = list.getJSONObject(i).getString("androidUrl");
    				// A non-empty relative image path is prefixed with the media domain. An empty
    				// one stays empty so that no bare domain is stored as an image URL.
    				if(!temImgUrl.equals("")){
    					//处理图片地址
    					String imgUrl = Hollyphone.getMEDIADOMAIN() + temImgUrl;
    					article.setImgUrl(imgUrl);
    				}else{
    					article.setImgUrl("");
    				}
    				if(!temContent.equals("")){
    					//处理文章地址
    					String conUrl = Hollyphone.getMEDIADOMAIN()+temContent.substring(9,temContent.length());
    					article.setContentUri(conUrl);
    				}else{
    					article.setContentUri("");
    				}
    				page.add(article);
    			}
    			Message msg = new Message();
    			// An empty page after earlier pages still goes out as SHOW with an empty list.
    			// That keeps the rows already loaded on screen.
    			if(artList.size()==0 && page.size()==0)
    				msg.what = EMPTY;
    			else{
            		msg.obj = page;
            		// Only the exact string "true" counts as a next page. A null or any other
            		// value gives 0, which ends the paging.
            		msg.arg1 = "true".equals(hasNext) ? 1 : 0;
            		msg.what = SHOW;
    			}
            	mHandler.sendMessage(msg);
    			
    		}catch(MalformedURLException e){
       			e.printStackTrace();
       		}catch(IOException e){
       			e.printStackTrace();
       			mHandler.sendEmptyMessage(9000);
       		}catch(HollyphoneException e){
       			// Only status 6001 has its own text shown. Every other status is treated the same
       			// as a network failure.
       			if (e.getStatusCode() == 6001){
       				Message msg = new Message();
           			msg.what = 6001;
           			msg.obj = e.getMessage();
           			mHandler.sendMessage(msg);
           		}else{
           			mHandler.sendEmptyMessage(9000);
           		}
       			e.printStackTrace();	
       		}catch (Exception e) {
       			e.printStackTrace();
       			Message msg = new Message();
       			msg.what = 9000;
       			mHandler.sendMessage(msg);
       		}
    	}
    };
    
    /**
     * 按当前分类和页码从网络获取文章列表的json字符串
     */
    
	private String getData(Hollyphone hollyphone,int currentPage) throws MalformedURLException, IOException, HollyphoneException{
		// Sends a GET to the comment server's categoryarticles/show endpoint with the user number,
		// the category's parentId and the 1-based page number.
		String url = Hollyphone.getMEDIACOMMENTSERVER()+"categoryarticles/show";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// The user number comes from the login preferences under "UserNo". A fixed default number
		// is sent when none has been saved.
		SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
		String userNo = settings.getString("UserNo","10000000000");
		bundle.add("pnum", userNo);
		bundle.add("parentId",parentId);
		bundle.add("currentPage",String.valueOf(currentPage));
		// Returns the raw response body. loadNewAticle expects JSON shaped as returnDTO.articles
		// with result and hasNext.
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
		
	}
	/**
	 * mThread holds the most recent load started from onScroll. mLoading is set when that load
	 * starts and cleared by the handler.
	 */
	private Thread mThread;
	private boolean mLoading = false;
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	/**
	 * A load is due when the last visible row is the last row, and the footer counts as a row. For
	 * example, 10 articles plus the footer gives 11 rows, so firstVisibleItem 5 with 6 visible
	 * rows meets the test.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		//判断是否需要加载下一页数据
		if(firstVisibleItem+visibleItemCount==totalItemCount && HasNext.equals("true")){
			//没有正在运行的加载线程时，加载数据
			if (!mLoading && (mThread==null||!mThread.isAlive())) {
				// Starts a new load only if no load started here is still running or waiting to be
				// shown, so each bottom-of-list scroll does not start another load.
				mLoading = true;
				mThread = new Thread(loadNewAticle);
				mThread.start();
			}
		}
	}
	
	//记录内容列表点击事件
	private class myItemClickListener implements AdapterView.OnItemClickListener{	
		/**
		 * The Intent target is set before the bounds check. The new activity is started only for a
		 * real article row.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) { 
			Intent it = new Intent();
			it.setClass(MediaClassifyContentActivity.this, MediaWebActivity.class);
			// The footer row's position equals artList.size(), so tapping the loading footer opens
			// nothing.
			if(arg2 >= artList.size()) return;
			Article article = artList.get(arg2);
			Bundle bundle = new Bundle();
			bundle.putString("contentUri", article.getContentUri());
			bundle.putString("articleId", article.getArticleId());
        	bundle.putString("title", article.getTitle());
        	it.putExtras(bundle);
			MediaClassifyContentActivity.this.startActivity(it);  
		}  
    }
}
