/*
 * Shows a fixed three-entry "more functions" menu and opens the screen that matches the tapped
 * row. onCreate builds the entry list in iniIndexList and hands it to EfficientAdapter, which
 * renders rows from the shared entries field and picks each row's icon by position. The click
 * listener reads the same list and, before starting the next activity, writes that row's function
 * type code into the "funcTypeId" preferences under the key "funcType". Rows, icons and handlers
 * are matched only by index 0, 1 and 2, so the order of entries in iniIndexList must stay in step
 * with getView and onItemClick.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetia.android.resource.Index;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多功能
 */
public class MoreActivity extends Activity{
	private ListView more_listView = null;
	private View process;
    private List<Index> entries = null; // 数据列表
    private TextView titleTextView;
    private EfficientAdapter adapter = null;
    private Button backButton;
    /**
     * Name of the SharedPreferences file, not a key; the key written on click is "funcType".
     */
    private String FUNCTYPE = "funcTypeId";
    /**
     * Opened at the end of onCreate and read only by the click listener, which cannot fire until
     * onCreate has returned.
     */
    private SharedPreferences share = null;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the event on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){ 
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        more_listView = (ListView)this.findViewById(R.id.more_list);
        titleTextView = (TextView) this.findViewById(R.id.title);
        titleTextView.setText("更多功能");
        backButton = (Button) this.findViewById(R.id.title_btn1);
        backButton.setText("返回");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must run before the adapter is attached, because getCount reads entries.size() and a
        // null list would throw.
        iniIndexList();
        // The loading indicator from the layout is hidden at once because the list data is built
        // in memory with no loading step.
        process = (View)this.findViewById(R.id.process);
        process.setVisibility(View.GONE);
        //数据适配器
        adapter = new EfficientAdapter(this);
        //把数据设置到该列表中
        more_listView.setAdapter(adapter);
        //加入列表事件监听器
        more_listView.setOnItemClickListener(new myItemClickListener());
	    // Mode 0 is Context.MODE_PRIVATE.
	    share = getSharedPreferences(FUNCTYPE, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();	    
	    MobclickAgent.onResume(this);//友盟               
    }
    
    @Override
    public void onPause() {
        super.onPause();
	    MobclickAgent.onPause(this);		// 友盟  	        
    }
    
    //初始化列表数据内容
    private void iniIndexList(){
    	// A new list is built on each call; the position in this list is the row index that
    	// getView and onItemClick branch on, e.g. index 1 is the SMS entry that opens
    	// SmsTypeActivity.
    	entries = new ArrayList<Index>();
        Index jt1 = new Index();
        jt1.setFuncName("10010语音导航");
        jt1.setFuncContent("提供联通10010速拨号码");
        // This code is written to preferences when the row is tapped; it is passed on through
        // SharedPreferences, not as an Intent extra.
        jt1.setFuncType("08");
        entries.add(jt1);
        
        Index jt2 = new Index();
        jt2.setFuncName("短信营业厅");
        jt2.setFuncContent("通过短信指令办理相关业务");
        jt2.setFuncType("01");
        entries.add(jt2);  
        
        Index jt3 = new Index();
        jt3.setFuncName("常用电话及链接");
        jt3.setFuncContent("提供常用的便民电话及网站");
        jt3.setFuncType("03");
        entries.add(jt3);          
    }
    
    /**
     * 自定义数据适配器
     */
    private class EfficientAdapter extends BaseAdapter {
        /**
         * 布局渲染对象
         */
        private LayoutInflater mInflater;

        /**
         * 构造函数，listitem的渲染对象
         * 
         * @param context
         */
        public EfficientAdapter(Context context) {
            // 根据context生成对应的渲染对象LayoutInflater
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 获取列表元素数
         */
        public int getCount() {
            // The row count follows entries exactly, three here.
            return entries.size();
        }

        /**
         * 获取一个列表对象
         */
        public Object getItem(int position) {
            return entries.get(position);
        }

        /**
         * 获取列表对象ID
         */
        public long getItemId(int position) {
            // The row id is the position itself, so the id given to onItemClick equals the
            // position.
            return position;
        }

        /**
         * 获取每一个View的目录
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义视图
            ViewHolder holder = null;
            
            // 获取list_item布局文件的视图
            if (convertView == null) {
                // 获取list_item布局文件的视图
                convertView = mInflater.inflate(R.layout.list_item,
                                               parent,
                                                false);
                                                
                // Child views are looked up once per inflated row and cached as the row's tag, so
                // recycled rows skip findViewById.
                holder = new ViewHolder();
                
                // 获取控件对象
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.con = (TextView) convertView.findViewById(R.id.list_item_con);
                holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
                holder.tvNum = (TextView) convertView.findViewById(R.id.list_item_tv_num);
                
                // 设置控件集到convertView
                convertView.setTag(holder);
            }
            else{
                // A recycled row carries the holder that was set as its tag when it was first
                // inflated.
                holder = (ViewHolder)convertView.getTag();
            }         
            
            // Icons are chosen by index, not by the stored type code; any index other than 0 to 2
            // would keep whatever background its recycled view last had.
            if(position == 1){
            	holder.img.setBackgroundResource(R.drawable.smslisticon);
            }
            if(position == 2){
            	holder.img.setBackgroundResource(R.drawable.commlisticon);
            }
            if(position == 0){
            	holder.img.setBackgroundResource(R.drawable.navlisticon);
            }
 
            holder.title.setText(entries.get(position).getFuncName());
            holder.con.setText(entries.get(position).getFuncContent());
            // The count view from the shared row layout is hidden for every row of this menu.
            holder.tvNum.setVisibility(View.GONE);
            
            //设置内容项为不可获得焦点，重要，否则整个内容项不获得焦点，监听不到点击事件
            holder.title.setFocusable(false);
            holder.title.setFocusableInTouchMode(false);
            holder.con.setFocusable(false);
            holder.con.setFocusableInTouchMode(false);
            holder.img.setFocusable(false);
            holder.img.setFocusableInTouchMode(false);
            //设置控件集到convertView
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Holds one row's child views; the adapter stores it as the row view's tag.
     */
    public class ViewHolder {
    	TextView title;
        TextView con;
        ImageView img;
        TextView  tvNum;

		protected Object mTag;
		
		public void setTag(Object tag){
			mTag = tag;
		}
    }
    
    /**
     * Dispatches by position. Each branch saves the row's type code with commit(), which writes
     * synchronously before the activity is started. A position outside 0 to 2 does nothing.
     */
    private class myItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
    	    if(position == 1){
                share.edit()
                .putString("funcType", entries.get(position).getFuncType())
                .commit();        	    	
	    	    Intent sms = new Intent(MoreActivity.this,SmsTypeActivity.class);
	    	    startActivity(sms);
    	    }

    	    if(position == 2){
                share.edit()
                .putString("funcType", entries.get(position).getFuncType())
                .commit();        	    	
	    	    Intent com = new Intent(MoreActivity.this,CommLinkOrPhoneTab.class);
	    	    startActivity(com);
    	    }  

    	    if(position == 0){
                share.edit()
                .putString("funcType", entries.get(position).getFuncType())
                .commit();        	    	
	    	    Intent com = new Intent(MoreActivity.this,NavigationInfoActivity.class);
	    	    startActivity(com);
    	    }  	    
			  
		}
    }
    

}
