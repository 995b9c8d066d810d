/*
 * Shows a list of link or phone categories fetched from the server once, then opens a detail
 * screen for a tapped category. A worker thread started in onCreate requests the data, parses the
 * JSON into items and posts a message code to mHandler. The handler runs on the UI thread: it
 * attaches the adapter and hides the progress view, or hides the progress view and shows a toast.
 * The adapter reads the shared items list. A row tap passes the category id, its title and type
 * "2" to CommLinkOrPhoneInfoAct.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.CommLinkOrPhone;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class CommLinkActivity  extends ListActivity{
	Hollyphone mhollyphone=Hollyphone.getInstance();
	private View process=null;
	EfficientAdapter adapter;
	/**
	 * SHOW and FAILED are message codes for mHandler, which also accepts 6001 and 9000 from the
	 * worker thread; FAILED has no case of its own and lands in the default branch.
	 */
	private final int SHOW=9;
	private final int FAILED=4444;
	/**
	 * The worker thread fills this before posting SHOW, and the adapter reads it only after the
	 * handler attaches that adapter.
	 */
	List<CommLinkOrPhone> items=new Vector<CommLinkOrPhone>();
	Handler mHandler;
	/**
	 * 功能：返回键监听
	 */	
	   @Override		
		public boolean onKeyDown(int keyCode, KeyEvent event) {			
			// Back finishes the activity but still passes the event on to the superclass.
			if (keyCode==KeyEvent.KEYCODE_BACK) finish();			
			return super.onKeyDown(keyCode, event);		
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		process=(View)findViewById(R.id.process);
		ListView lv=this.getListView();
		//设置listview的状态选择模式为none
		lv.setItemsCanFocus(false);
	
		// The handler is created in onCreate on the UI thread, so handleMessage runs there and may
		// touch views.
		mHandler=new Handler(){
    		public void handleMessage(Message msg){
    			switch(msg.what){
    			case SHOW:
    				try{
    					// The adapter is attached only on success, after items is filled, so the
    					// list stays empty until the load finishes.
    					setListAdapter(adapter);
    					process.setVisibility(View.GONE);
    				}catch (Exception e){
    					
    				}
    				break;
				// 6001 carries the server's message text in msg.obj, which is shown as a long
				// toast.
				case 6001:
					process.setVisibility(View.GONE);
					Toast.makeText(CommLinkActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
		        	break;
				// 9000 comes from the catch-all branch in the worker, for example a response with
				// no "success" field, where getString returns null and equals throws.
				case 9000:
					if(process.isShown())
	    				process.setVisibility(View.GONE);
					Toast.makeText(CommLinkActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
					break;
    			default:
    				if(process.isShown())
    					process.setVisibility(View.GONE);
    				Toast.makeText(CommLinkActivity.this,R.string.load_data_failed,Toast.LENGTH_LONG).show();
    				break;
    			}
    		}
    	};

		adapter=new EfficientAdapter(CommLinkActivity.this);
		// Must run after mHandler and adapter are assigned, since the worker posts to mHandler and
		// the SHOW case attaches adapter.
		thread.start();		
		
	}
  
	@Override  
     protected void onResume() {  
         super.onResume();  
         // The MobclickAgent onResume and onPause calls are paired for the analytics session.
         MobclickAgent.onResume(this);
         
     }  
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}    

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				// attachToRoot is false because the ListView adds the returned row itself.
				convertView = mInflater.inflate(R.layout.list_item, parent, false);
				// Creates a ViewHolder and store references to the children views
				// we want to keep track of.
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.con=(TextView) convertView.findViewById(R.id.list_item_con);
				holder.img=(ImageView) convertView.findViewById(R.id.list_item_img);
				holder.tvNum=(TextView) convertView.findViewById(R.id.list_item_tv_num);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.title.setText(items.get(position).getTypeName());
			holder.con.setText(items.get(position).getPresentation());
			holder.img.setBackgroundResource(R.drawable.commlisticon);
			holder.tvNum.setText(items.get(position).getTotalCount());
			// The child views are made non-focusable so the row keeps focus and clicks reach
			// onListItemClick.
			holder.title.setFocusable(false);
			holder.title.setFocusableInTouchMode(false);
			holder.con.setFocusable(false);
			holder.con.setFocusableInTouchMode(false);
			holder.img.setFocusable(false);
			holder.img.setFocusableInTouchMode(false);   
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Holds the row's child views so getView can skip findViewById on recycled rows; it is stored
	 * as the row's tag.
	 */
	public class ViewHolder {
		TextView title;
		TextView con;
		ImageView img;
		protected Object mTag;
		TextView tvNum;
		public void setTag(Object tag){
			mTag = tag;
		}	
	}

	
	
	/**
	 * Loads every category in one request. MalformedURLException, IOException and a
	 * HollyphoneException with a status other than 6001 post FAILED, so the progress view
	 * is hidden and a failure message is shown.
	 */
	Thread thread=new Thread(){

		@Override
		public void run() {
			try {
				Message msg=new Message();
				//读取常用链接分类接口
				String result=getData(mhollyphone);
				//判断接口调用成功
				if(JSON.parseObject(result).getString("success").equals("true")){
					// Each element of returnDTO.commonLinkOrPhoneList is mapped to CommLinkOrPhone
					// by fastjson and appended in server order.
					JSONArray list=JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("commonLinkOrPhoneList");
					CommLinkOrPhone type=null;
					JSONObject smsObject=null;
					for(int i=0;i<list.size();i++){
						smsObject=list.getJSONObject(i);
						type=JSON.toJavaObject(smsObject,CommLinkOrPhone.class);
						items.add(type);
					}
					msg.what=SHOW;		
				}else{			
					// Any value of "success" other than "true" posts FAILED, so the default
					// handler branch shows the load failure toast.
					msg.what=FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			} catch (IOException e1) {
				e1.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}catch (HollyphoneException e1) {
				// Only status 6001 passes the exception message to the UI; every other status
				// gives the generic failure.
				if(e1.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e1.getMessage();
					mHandler.sendMessage(msg);
        		} else {
					mHandler.sendEmptyMessage(FAILED);
				}
				e1.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what=9000;
        		mHandler.sendMessage(msg);
			}
			

		

		}

	};

	/**
	 * 功能：接口调用
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException{
		// Sends a GET to the server base plus this path, with the single parameter type=2.
		String url=Hollyphone.getSERVER()+"commonLinkOrPhone/searchLinkOrPhone";
		HollyphoneParameters bundle=new HollyphoneParameters();
		bundle.add("type", "2");
		String rlt=hollyphone.request(this,url, bundle, "GET",null);

		return rlt;
	}

	/**
	 * 功能：点击listview显示详细列表
	 */
	@Override
	  protected void onListItemClick(ListView list, View v, int position, long id) {
		Intent in =new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("TypeId", ((CommLinkOrPhone)list.getItemAtPosition(position)).getId());
		// type "2" makes the detail screen render its rows as links; type "1" there would render
		// phone entries.
		bundle.putString("type", "2");
		bundle.putString("title", ((CommLinkOrPhone)list.getItemAtPosition(position)).getTypeName());

		in.putExtras(bundle);
		in.putExtras(bundle);
		in.setClass(CommLinkActivity.this, CommLinkOrPhoneInfoAct.class);
		startActivityForResult(in, 0);
	
	}
	

	
	
}
