/*
 * Fetches a monthly ranking of Xuanling ring entries from the server and lists them, opening
 * PlayerActivity for a tapped row. onCreate reads the stored user number, binds the views and
 * starts a worker thread that waits a second, sends a GET request and parses the reply into the
 * shared monthList. The worker hands results to the UI thread only through myHandler messages. The
 * handler then either binds a fresh adapter or hides the progress view and shows a toast. A row
 * click checks the active network and starts the player directly on Wi-Fi, otherwise only after a
 * confirmation dialog.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.android.resource.Xuanling;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class XuanMonthRankActivity extends Activity{
    /**
     * Written by the worker thread and read on the UI thread after the SHOW message; the handler
     * message orders the write before the read.
     */
    private List<Xuanling> monthList;
    private EfficientAdapter adapter;
    private ListView monthListView;
    private View process;
    Hollyphone mhollyphone=Hollyphone.getInstance();
    private String phonenumString="";
    /**
     * Sent as the progcode request parameter in getData.
     */
    private final String typeString="0003";
    /**
     * Message codes for myHandler; 6001 and 9000 are also used as message codes directly.
     */
    private final int SHOW=1;
    private final int FAILED=3;
    private Thread loadThread = null;
    private ProgressDialog proDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weekrank_layout);
        // Falls back to an empty string when no UserNo was saved, and that empty value is still
        // sent as phonenumber.
        phonenumString=getSharedPreferences(Login.LOGIN_INFO, 0).getString("UserNo","");
        iniView();
        // The request runs off the UI thread because Android does not allow network calls on the
        // main thread.
        loadThread = new Thread(null, loadListItems);
        loadThread.start();
    }
    @Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    private void iniView(){
    	monthListView=(ListView)findViewById(R.id.week_list);
    	monthListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
      	process = findViewById(R.id.process);
      	adapter=new EfficientAdapter(this,monthList);
    }
    /**
     * Runs on the thread that created the activity, so every branch can touch views and show
     * toasts.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Raised only for a HollyphoneException with status 6001; obj carries the exception
            // message, which becomes the toast text.
            case 6001:
            	if (null!=proDialog)
            		proDialog.dismiss();
            	process.setVisibility(View.GONE);
            	Toast.makeText(XuanMonthRankActivity.this,msg.obj.toString(), Toast.LENGTH_LONG).show();
            	break;
            // Sent for any exception not caught by a more specific clause, including parsing
            // errors in the reply.
            case 9000:
            	if (null!=proDialog)
            		proDialog.dismiss();
            	process.setVisibility(View.GONE);
            	Toast.makeText(XuanMonthRankActivity.this,R.string.nodata, Toast.LENGTH_LONG).show();
            	break;
            // A new adapter is built because monthList was replaced by the worker, and the old
            // adapter still holds the earlier list reference.
            case SHOW:
            	try {
            		adapter=new EfficientAdapter(XuanMonthRankActivity.this, monthList);
                	monthListView.setAdapter(adapter);
                	process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
            	
            	break;
            // Sent when the reply's success field is not "true", or for a HollyphoneException with
            // any status other than 6001.
            case FAILED:
            	Toast.makeText(XuanMonthRankActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            	process.setVisibility(View.GONE);
            	if (null!=proDialog)
            		proDialog.dismiss();
                break;

            }
        }
    };
    private Runnable loadListItems = new Runnable() {
        public void run() {
        	try {
            	Thread.sleep(1000);
            	Message msg = new Message();
            	String result = getData(mhollyphone);
                // If the reply has no success field, getString returns null and equals throws; the
                // generic Exception clause then sends 9000.
                if (JSON.parseObject(result).getString("success").equals("true")) {//获得服务器返回来的音乐文件名字
                	// The ring data is one string of "|"-separated fields; the loop below skips
                	// the first two.
                	String[] temp=JSON.parseObject(result).getJSONObject("returnDTO").getString("bazzlingRingResult").split("\\|");
                	monthList=new ArrayList<Xuanling>(); 
                	// For example, "a|b|C1#N#A#5#D#U" splits into three fields, so the loop runs
                	// once for index 2 and adds one entry.
                	for (int i=2;i<temp.length;i++){//遍历服务器返回来的歌曲名字,依次存储在monthList中
                		// Each entry needs six "#"-separated parts in the order code, name,
                		// author, price, date, url; fewer parts throw an index exception, which
                		// leads to 9000.
                		String[] temp1=temp[i].split("#");
                		Xuanling xuanling=new Xuanling();
                		xuanling.setRingCode(temp1[0]);
                		xuanling.setRingName(temp1[1]);
                		xuanling.setRingAuthor(temp1[2]);
                		xuanling.setRingPrice(temp1[3]);
                		xuanling.setRingDate(temp1[4]);
                		xuanling.setRingUrl(temp1[5]);
                		monthList.add(xuanling);
                	}
                	msg.what = SHOW;
            	}else {
            		msg.what = FAILED;
            	}
                myHandler.sendMessage(msg);
            } catch (MalformedURLException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (HollyphoneException e) {
    			// Status 6001 shows the exception text as a toast; other codes report FAILED.
    			if (e.getStatusCode()==6001)
    			{
    				Message msg = new Message();
    				msg.what=6001;
    				msg.obj=e.getMessage();
    				myHandler.sendMessage(msg);
    			}
    			else
    			{
    				// Reuses the FAILED path so the toast, progress view and dialog are handled in
    				// one place.
    				myHandler.sendEmptyMessage(FAILED);
    			}
    			e.printStackTrace();
    		} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
    			// MalformedURLException, IOException and InterruptedException are caught above, so
    			// they send no message to the handler.
    			e.printStackTrace();
    			Message msg = new Message();
				msg.what=9000;
				myHandler.sendMessage(msg);
    		}
        }
        };
        private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException {    
            // The endpoint path is appended to the server base returned by Hollyphone.getSERVER().
            String url = Hollyphone.getSERVER() + "BazzlingRing/queryRingCategory";
            HollyphoneParameters bundle = new HollyphoneParameters();
            bundle.add("phonenumber",phonenumString);
            bundle.add("progcode",typeString);
            // Issues a GET with phonenumber and progcode; the returned string is the raw JSON text
            // that loadListItems parses.
            String rlt = hollyphone.request(this, url,bundle,"GET",null);
            return rlt;
        }
        /**
         * Caches a row's two TextViews so recycled rows skip findViewById.
         */
        public class ViewHolder {
    		TextView        title;
    		TextView        remark;
    		protected Object mTag;
    		public void setTag(Object tag) {
    			mTag = tag;
    	    }
    	}
        /**
         * Lists Xuanling entries, using the title view for the name and the remark view for the
         * other details.
         */
        private class EfficientAdapter extends BaseAdapter {
    		private LayoutInflater mInflater;
    		private List<Object> list;
    		
    		//构造函数
    		public EfficientAdapter(Context context, List list) {
    			//根据context上下文加载布局
    			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			// The list is kept by reference rather than copied, so getCount reads the size of
    			// whatever list was passed in.
    			this.list = list;
    		}
    		
    		public int getCount() {
    			return list.size();
    		}

    		public Object getItem(int position) {
    			return list.get(position);
    		}

    		public long getItemId(int position) {
    			return position;
    		}
    		
    		public View getView(final int position, View convertView, ViewGroup parent) {
    			ViewHolder holder;
    			final int cposition=position;
    			// A new row is inflated only when the ListView has no recycled view to offer;
    			// otherwise the holder stored in its tag is reused.
    			if (convertView == null) {
    				convertView = mInflater.inflate(R.layout.rank_item, parent, false);
    				holder = new ViewHolder();
    				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
    				holder.remark = (TextView) convertView.findViewById(R.id.list_item_remark);
    				convertView.setTag(holder);
    			} else {
    				holder = (ViewHolder) convertView.getTag();
    			}
    			holder.title.setText(((Xuanling)list.get(position)).getRingName());
    			holder.title.setFocusable(false);  
    			holder.title.setFocusableInTouchMode(false);
    			// For author "A", price "2" and date "D", this shows "A  2元  D".
    			holder.remark.setText(((Xuanling)list.get(position)).getRingAuthor()+"  "+((Xuanling)list.get(position)).getRingPrice()+"元"+"  "+((Xuanling)list.get(position)).getRingDate());
    			holder.remark.setFocusable(false);
    			holder.remark.setFocusableInTouchMode(false);

    			// The listener is replaced on every bind so the captured position always matches
    			// the row's current item.
    			convertView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					ConnectivityManager connectivityManager = (ConnectivityManager) XuanMonthRankActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
    			        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    			        // Compares the active network's type name with "WIFI"; having no active
    			        // network also takes the confirmation branch.
    			        if (info != null && info.getTypeName().equals("WIFI")) {//连接的是WIFI
    			        	Xuanling tempXuanling=monthList.get(cposition);
    						Intent it=new Intent(XuanMonthRankActivity.this, PlayerActivity.class);
    						Bundle bundle=new Bundle();
    						bundle.putString("url",tempXuanling.getRingUrl());
    						bundle.putString("ringtitle",tempXuanling.getRingName());
    						bundle.putString("ringauthor",tempXuanling.getRingAuthor());
    						bundle.putString("ringprice",tempXuanling.getRingPrice());
    						bundle.putString("ringdate",tempXuanling.getRingDate());
    						bundle.putString("ringcode",tempXuanling.getRingCode());
    						it.putExtras(bundle);
    						startActivity(it);
    			        }else{
    			        	// The positive button builds the same Intent extras as the Wi-Fi
    			        	// branch, so PlayerActivity receives identical keys from either path.
    			        	AlertDialog dialog = new AlertDialog.Builder(XuanMonthRankActivity.this)
    		                .setTitle("炫铃试听会消耗流量，建议在WIFI下面使用")
    		                .setMessage("继续使用吗?")
    		                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
    		                 public void onClick(DialogInterface dialog, int which) {
    		                	Xuanling tempXuanling=monthList.get(cposition);
			    				Intent it=new Intent(XuanMonthRankActivity.this, PlayerActivity.class);
			    				Bundle bundle=new Bundle();
			    				bundle.putString("url",tempXuanling.getRingUrl());
			    				bundle.putString("ringtitle",tempXuanling.getRingName());
			    				bundle.putString("ringauthor",tempXuanling.getRingAuthor());
			    				bundle.putString("ringprice",tempXuanling.getRingPrice());
			    				bundle.putString("ringdate",tempXuanling.getRingDate());
			    				bundle.putString("ringcode",tempXuanling.getRingCode());
			    				it.putExtras(bundle);
			    				startActivity(it);
    		                 }
    		                })
    		                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
    		                 // Cancelling only closes the dialog and starts nothing.
    		                 public void onClick(DialogInterface dialog, int which) {
    		                 }
    		                })
    		                .create();
    		        		dialog.show();
    			        }
    				}
    			});
    			// The same holder is stored again, so a recycled view keeps pointing at its own
    			// TextViews.
    			convertView.setTag(holder);
    			
    			return convertView;
    		}
    	}
}
