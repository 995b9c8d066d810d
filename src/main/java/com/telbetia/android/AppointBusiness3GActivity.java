/*
 * Shows a list of business types fetched from the server and opens an order screen for the tapped
 * entry. onCreate binds the list to an adapter that reads the shared businessTypes list, checks
 * whether the logged-in product number appears in GprsCardUser.cardNo, then starts the worker
 * thread. The thread calls getData, parses the JSON reply and posts one message to mHandler. The
 * handler, running on the main thread, either appends the loaded entries and rebinds the adapter
 * or shows a toast for the kind of failure. The list stays empty until a SHOW message is handled.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.BusinessType;
import com.telbetia.android.view.GprsCardUser;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

/**
 * 办理3G业务
 */
public class AppointBusiness3GActivity extends ListActivity {
    private ListView mListView;

    /**
     * Reads businessTypes directly, so entries added to that list appear once the adapter is bound
     * again.
     */
    EfficientAdapter adapter;
    /**
     * Progress view; it is hidden in onCreate and again by every handler outcome.
     */
    private View process = null;
    /**
     * Filled on the main thread (by the SHOW handler or makeAdapter) and read by the adapter on
     * the same thread.
     */
    List<BusinessType> businessTypes = new Vector<BusinessType>();

    /**
     * Set in onCreate before the worker starts. When true, tapping the id 3 entry shows a toast
     * instead of opening a screen.
     */
    private boolean isGprsCardUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_business_3gactivity);
        mListView = getListView();
        process = findViewById(R.id.process);
        process.setVisibility(View.GONE);

        mListView.setItemsCanFocus(false);
        adapter = new EfficientAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItemAtPosition goes through the adapter's getItem, so this is the
                // BusinessType stored in businessTypes at that row.
                BusinessType mType = (BusinessType) arg0.getItemAtPosition(arg2);
                int id = 0;
                try {
                    // The id arrives as a string from the server; a null or non-numeric id leaves
                    // id at 0, and both branches below then skip, so the tap does nothing.
                    id = Integer.parseInt(mType.getId());
                }
                catch (Exception e) {
                }
                // For id 3 a data-card user only gets a toast; anyone else opens
                // AppointGprsFor3GActivity with openIdentity set to "O".
                if (id == 3) {
                    if (isGprsCardUser) {
                        Toast.makeText(AppointBusiness3GActivity.this, "无线上网卡用户无法订购流量包", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent in = new Intent(AppointBusiness3GActivity.this, AppointGprsFor3GActivity.class);
                    in.putExtra("openIdentity", "O");
                    startActivity(in);
                }
                // Ids 1 and 2 open the data card's and Wo-Watch Hubei's own forms. Every other
                // non-zero id opens the generic business screen, with the id passed as an int extra.
                if ((id != 0) && (id != 3)) {
                    Intent it1 = new Intent(AppointBusiness3GActivity.this, id == 1 ? AppointDataCardActivity.class
                            : id == 2 ? AppointWoSeeHBActivity.class : AppointBusinessActivity.class);
                    it1.putExtra("id", id);
                    startActivity(it1);
                }
            }
        });
        // The product number defaults to "" when absent and is compared with each
        // GprsCardUser.cardNo entry; the first match sets the flag and stops the loop.
        String productNo = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE).getString("ProductNo", "");// 识别码
        for (int i = 0; i < GprsCardUser.cardNo.length; i++) {
            if (productNo.equals(GprsCardUser.cardNo[i])) {
                isGprsCardUser = true;
                break;
            }
        }

        // Started last, so isGprsCardUser is already set before any entry exists to be tapped.
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; the onResume and onPause calls are paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fills businessTypes with seven fixed entries whose ids run from "1" to "7", then replaces
     * the click listener set in onCreate.
     */
    private void makeAdapter() {
        for (int i = 1; i < 8; i++) {
            BusinessType mType = new BusinessType();
            mType.setId(String.valueOf(i));
            switch (i) {
            case 1:
                mType.setBusinessType("数据附卡");
                break;
            case 2:
                mType.setBusinessType("沃看湖北");
                break;
            case 3:
                mType.setBusinessType("3G流量包");
                break;
            case 4:
                mType.setBusinessType("3G流量网龄升级");
                break;
            case 5:
                mType.setBusinessType("楚天彩信包");
                break;
            case 6:
                mType.setBusinessType("楚天短信包");
                break;
            case 7:
                mType.setBusinessType("国际业务");
                break;
            }
            businessTypes.add(mType);
        }
        // Unlike the onCreate listener, this one sends ids 1 and 2 to AppointBusinessActivity
        // along with every other non-zero id except 3.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                BusinessType mType = (BusinessType) arg0.getItemAtPosition(arg2);
                int id = 0;
                try {
                    id = Integer.parseInt(mType.getId());
                }
                catch (Exception e) {
                }
                if (id == 3) {
                    if (isGprsCardUser) {
                        Toast.makeText(AppointBusiness3GActivity.this, "无线上网卡用户无法订购流量包", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent in = new Intent(AppointBusiness3GActivity.this, AppointGprsFor3GActivity.class);
                    in.putExtra("openIdentity", "O");
                    startActivity(in);
                }
                if ((id != 0) && (id != 3)) {
                    Intent it1 = new Intent(AppointBusiness3GActivity.this, AppointBusinessActivity.class);
                    it1.putExtra("id", id);
                    startActivity(it1);
                }
            }
        });
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return businessTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return businessTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the business id; click handlers read the id from the
            // item itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is given; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.con = (TextView) convertView.findViewById(R.id.list_item_con);
                holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
                holder.tvNum = (TextView) convertView.findViewById(R.id.list_item_tv_num);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(businessTypes.get(position).getBusinessType());
            // Every row shows only the title, so the image, content and number views are hidden on
            // each bind.
            holder.img.setVisibility(View.GONE);
            holder.con.setVisibility(View.GONE);
            holder.tvNum.setVisibility(View.GONE);

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Caches the four child views of a list_item row so getView skips repeated findViewById
     * lookups.
     */
    public class ViewHolder {
        TextView title;
        TextView con;
        ImageView img;
        TextView tvNum;
        protected Object mTag;

        public void setTag(Object tag) {
            this.mTag = tag;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the key event is still passed to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 处理业务数据
    Thread thread = new Thread() {
        @Override
        public void run() {
            try {
                // Created before the request so the success and failure branches fill the same
                // message.
                Message msg = new Message();
                String result = getData();
                Log.v("hunter", "--------------"+result);
                // If the reply has no "success" key, getString returns null and the equals call
                // throws, which lands in the generic catch and shows the no-data toast.
                if (JSON.parseObject(result).getString("success").equals("true")) {

                    // Entries are collected into a separate list on this worker thread. They are
                    // added to the shared Vector once SHOW is handled on the main thread and the
                    // adapter is bound again.
                    JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("businessTypeList");
                    List<BusinessType> loaded = new Vector<BusinessType>();
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject mObject = list.getJSONObject(i);
                        BusinessType type = JSON.toJavaObject(mObject, BusinessType.class);
                        loaded.add(type);
                    }
                    // The handler casts obj back to a List of BusinessType, so both sides must
                    // keep that type.
                    msg.obj = loaded;
                    msg.what = SHOW;
                }
                else {
                    msg.what = FAILED;
                }
                mHandler.sendMessage(msg);
            }
            catch (MalformedURLException e) {
                // MalformedURLException is caught before IOException because it is a subclass;
                // both end in the load-failed toast.
                e.printStackTrace();
                mHandler.sendEmptyMessage(FAILED);
            }
            catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(FAILED);
            }
            catch (HollyphoneException e) {
                // Status 6001 shows the server's message as a long toast. Any other code, such as
                // a network failure, shows the load-failed toast.
                if (e.getStatusCode() == 6001) {
                    Message msg = new Message();
                    msg.what = 6001;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(FAILED);
                }
                e.printStackTrace();
            }
            catch (Exception e) {
                // Any other failure, including malformed JSON or a missing returnDTO or
                // businessTypeList, posts code 9000 and shows the no-data toast.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 9000;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * SHOW, FAILED and the literal codes 6001 and 9000 are the four message kinds the handler
     * tells apart, so they must stay distinct.
     */
    private final int SHOW = 9;
    private final int FAILED = 4444;
    /**
     * Built during instance construction without an explicit looper, so it binds to the creating
     * thread's looper, the main thread for an activity; all list and toast updates run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW:
                try

                {
                    // Appends rather than replaces; any exception here is swallowed, leaving the
                    // list and progress view as they were.
                    businessTypes.addAll((List<BusinessType>) msg.obj);
                    // Binding the same adapter again makes the list re-read businessTypes and draw
                    // the new rows.
                    setListAdapter(adapter);
                    process.setVisibility(View.GONE);
                }
                catch (Exception e) {
                }
                break;
            case FAILED:
                process.setVisibility(View.GONE);
                Toast.makeText(AppointBusiness3GActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
                break;
            case 6001:
                process.setVisibility(View.GONE);
                // obj holds the HollyphoneException message set by the worker for status 6001.
                Toast.makeText(AppointBusiness3GActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 9000:
                process.setVisibility(View.GONE);
                Toast.makeText(AppointBusiness3GActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
                break;
            }
        }

    };

    /**
     * 
     * @return 业务类型数据
     * @throws MalformedURLException
     * @throws IOException
     * @throws HollyphoneException
     */
    private String getData() throws MalformedURLException, IOException, HollyphoneException {
        // The endpoint is the server base from Hollyphone.getSERVER() plus a fixed path, requested
        // with GET and no parameters.
        String url = Hollyphone.getSERVER() + "bussinessHandle/searchBusinessType";
        HollyphoneParameters bundle = new HollyphoneParameters();

        // Returns the raw reply text; any exception thrown propagates to the worker thread's catch
        // blocks.
        String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null, false);
        return rlt;
    }

}
