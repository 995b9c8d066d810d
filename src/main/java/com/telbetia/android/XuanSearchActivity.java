/*
 * Searches ringtones by the keyword passed in the launching intent and lists the matches. Tapping
 * a row opens PlayerActivity with that ring's details, after a data-usage confirmation when the
 * active network is not Wi-Fi. onCreate sets up the list and starts loadSearchAticle on a worker
 * thread, which fetches and parses the search result and reports outcomes to mHandler. It then
 * posts two runnables to the UI thread: one swaps the parsed rows into artList, and returnRes
 * hides the progress view and refreshes the adapter. EfficientAdapter reads artList directly, so
 * that field is the state shared between the loader and the list. The addRing request path sends a
 * tone code and the stored user number to a download endpoint.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/**
 * The list view comes from ListActivity.getListView, and its rows are drawn from artList through
 * EfficientAdapter.
 */
public class XuanSearchActivity extends ListActivity implements
        AbsListView.OnScrollListener {

    private ListView listView = null;
    /**
     * Shared client from Hollyphone.getInstance, used by both request helpers on worker threads.
     */
    Hollyphone mhollyphone = Hollyphone.getInstance();
    /**
     * Rows shown by the adapter. It starts empty, so the list renders with no rows before the
     * search returns, and it is replaced rather than changed in place, always on the UI thread.
     */
    List<Xuanling> artList = new ArrayList<Xuanling>();
    /**
     * Search term taken from the intent extra "keyword" in onCreate and sent as ringname by
     * getData.
     */
    private String keyword = "";
    private PopupWindow popupMenu = null;
    /**
     * User number read from preferences in onCreate and sent by addRing as phonenumber; the search
     * request does not send it.
     */
    private String phonenumString = "";
    /**
     * Tone code read by the addRing runnable, so it must be set before that runnable starts.
     */
    private String tonecode = "";
    /**
     * Message codes for mHandler, used alongside the literal codes 6001 and 9000.
     */
    private final int SHOW = 11;
    private final int SUCCESS = 2;
    private final int FAILED = 3;
    private final int NONE = 12;
    private ProgressDialog proDialog;
    private View processView = null;
    EfficientAdapter adapter;
    private View popView;
    private LinearLayout loadingLayout;
    private TextView baseTextView;

    /**
     * This handler is created while the activity is being constructed, so it runs on the main
     * thread. Toasts posted from worker threads go through it. Only codes 6001, FAILED and 9000
     * produce output here. The list refresh is done by returnRes, not by a message.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 6001:
                Toast.makeText(XuanSearchActivity.this,
                        msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                break;
            case FAILED:
            case 9000:
                Toast.makeText(XuanSearchActivity.this, R.string.neterror,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xuan_search);

        // Null if the extra is absent; the value is passed on unchanged to getData.
        keyword = getIntent().getStringExtra("keyword");

        SharedPreferences preferences = getSharedPreferences(
                Login.LOGIN_INFO, MODE_PRIVATE);
        phonenumString = preferences.getString("UserNo", "");

        // The adapter is attached before loading starts and reads artList, which stays empty until
        // the loader's UI-thread runnable replaces it.
        adapter = new EfficientAdapter(this);
        listView = getListView();
        // With transcript mode disabled, the list does not jump to the bottom when the data
        // changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        processView = (View) this.findViewById(R.id.process);
        listView.setAdapter(adapter);
        baseTextView = (TextView) this.findViewById(R.id.show_center);
        // The network call runs off the main thread; results come back through mHandler and
        // runOnUiThread.
        new Thread(loadSearchAticle).start();

    }

    /**
     * Runs on a worker thread: after a one-second pause it requests, checks the success flag and
     * builds rows from the pipe-separated result. Whatever happens, it ends by posting the list
     * swap and returnRes, so the progress view is always hidden.
     */
    private Runnable loadSearchAticle = new Runnable() {
        public void run() {
            List<Xuanling> list = null;
            try {
                // An InterruptedException from this sleep lands in the generic Exception branch
                // and is reported as code 9000.
                Thread.sleep(1000);
                Message msg = new Message();
                String result = getData(mhollyphone);
                // A missing success field makes getString return null, so equals throws and the
                // generic branch reports 9000.
                if (JSON.parseObject(result).getString("success")
                        .equals("true")) {
                    // The result is split on '|' into segments. The loop below starts at index 2,
                    // so the first two segments are never read as rings.
                    String[] temp = JSON.parseObject(result)
                            .getJSONObject("returnDTO")
                            .getString("bazzlingRingResult").split("\\|");
                    // A new list is built here and handed to the adapter on the UI thread. If a
                    // record throws partway through, the rows parsed so far are still shown.
                    list = new ArrayList<Xuanling>();

                    for (int i = 2; i < temp.length; i++) {
                        // Each ring is a '#'-separated record read by position: code, name,
                        // author, price, date, url. A record with fewer than six fields throws
                        // ArrayIndexOutOfBoundsException, which ends the loop and sends 9000.
                        String[] temp1 = temp[i].split("#");
                        Xuanling xuanling = new Xuanling();
                        xuanling.setRingCode(temp1[0]);
                        xuanling.setRingName(temp1[1]);
                        xuanling.setRingAuthor(temp1[2]);

                        // The price is integer-divided by 100 and given a fixed ".00", so "250"
                        // becomes 2 and then "2.00", and any remainder is dropped. A non-numeric
                        // value throws NumberFormatException.
                        xuanling.setRingPrice(
                                (Integer.valueOf(temp1[3]) / 100)
                                        + ".00");

                        xuanling.setRingDate(temp1[4]);
                        xuanling.setRingUrl(temp1[5]);
                        list.add(xuanling);
                    }
                    msg.what = SHOW;
                } else {
                    msg.what = FAILED;
                }

                mHandler.sendMessage(msg);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Code 9000 shows the generic network-error toast.
                mHandler.sendEmptyMessage(9000);
            } catch (HollyphoneException e) {
                // Status 6001 shows the server message. Other codes, network failures included,
                // show the network error.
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
            // Copied to a final local so the UI-thread runnable can capture it. It is null when
            // the request failed before parsing, and then artList keeps its old rows.
            final List<Xuanling> parsed = list;
            // Both runnables are queued on the main thread in this order, so artList is replaced
            // before returnRes calls notifyDataSetChanged and the adapter never serves the new
            // list without that notification.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (parsed != null) {
                        artList = parsed;
                    }
                }
            });
            runOnUiThread(returnRes);
        }
    };

    /**
     * Runs on the UI thread after every load attempt, successful or not: it hides the progress
     * indicator and tells the list that artList may have changed.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            processView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Umeng session tracking is paired: onResume and onPause each forward to MobclickAgent with
     * this activity.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    } // end onResume

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    } // end onPause

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity explicitly, and the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the searchRing GET request, with ringname carrying the keyword and phonenumber and
     * singer sent empty. It returns the response string from the shared client, so the call waits
     * for the server and must run off the main thread.
     */
    private String getData(Hollyphone hollyphone)
            throws MalformedURLException,
            IOException, HollyphoneException {
        String url = Hollyphone.getSERVER()
                + "BazzlingRing/searchRing";

        HollyphoneParameters bundle = new HollyphoneParameters();

        bundle.add("phonenumber", "");
        SharedPreferences preferences = getSharedPreferences(
                Login.LOGIN_INFO, MODE_PRIVATE);
        String phonenumString = preferences.getString("UserNo", "");
        bundle.add("ringname", keyword);
        bundle.add("singer", "");
        String rlt = hollyphone.request(this, url, bundle,
                "GET", null);

        return rlt;
    }

    /**
     * Builds the downloadTone GET request from the stored user number and the given tone code and
     * returns the response string from the shared client.
     */
    private String addRing(Hollyphone hollyphone,
            String tonecode)
            throws MalformedURLException,
            IOException, HollyphoneException {
        String url = Hollyphone.getSERVER()
                + "BazzlingRing/downloadTone";

        HollyphoneParameters bundle = new HollyphoneParameters();

        bundle.add("phonenumber", phonenumString);
        bundle.add("tonecode", tonecode);
        String rlt = hollyphone.request(this, url, bundle,
                "GET", null);

        return rlt;
    }

    /**
     * Worker-thread download request. A success value of "true" sends SUCCESS and anything else
     * sends FAILED. IO errors, interrupts and HollyphoneException codes other than 6001 are only
     * logged and produce no toast; any other exception sends 9000.
     */
    private Runnable addRing = new Runnable() {

        @Override
        public void run() {

            try {
                Thread.sleep(1000);
                Message msg = new Message();
                String result = addRing(mhollyphone, tonecode);

                if (JSON.parseObject(result).getString("success")
                        .equals("true")) {
                    msg.what = SUCCESS;
                } else {
                    msg.what = FAILED;
                }

                mHandler.sendMessage(msg);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (HollyphoneException e) {
                if (e.getStatusCode() == 6001) {
                    Message msg = new Message();

                    msg.what = 6001;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();

                msg.what = 9000;

                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Both scroll callbacks are empty, so scrolling loads nothing further.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Binds to the activity's artList field rather than a list of its own, so replacing that field
     * and calling notifyDataSetChanged is enough to refresh the rows.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return artList.size();
        }

        public Object getItem(int position) {
            return artList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are plain positions, so an id does not follow a ring when the list is
            // replaced.
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @param position
         *            The position of the item within the adapter's data set of
         *            the item whose view we want.
         * @param convertView
         *            The old view to reuse, if possible. Note: You should check
         *            that this view is non-null and of an appropriate type
         *            before using. If it is not possible to convert this view
         *            to display the correct data, this method can create a new
         *            view.
         * @param parent
         *            The parent that this view will eventually be attached to
         * @return A view corresponding to the data at the specified position.
         */
        public View getView(int position, View convertView,
                ViewGroup parent) {
            // Captured for the click listener, which looks up artList at click time. If artList
            // was replaced since binding, the position indexes the new list.
            final int cposition = position;
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no
            // need
            // to reinflate it. We only inflate a new View when the convertView
            // supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rank_item,
                        parent, false);

                // Creates a ViewHolder and store references to the two children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.list_item_title);
                holder.remark = (TextView) convertView
                        .findViewById(R.id.list_item_remark);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            // Bind the data efficiently with the holder.
            holder.title.setText(artList.get(position)
                    .getRingName());
            holder.title.setFocusable(false);
            holder.title.setFocusableInTouchMode(false);

            // The second line shows author, price with the 元 suffix and date, separated by two
            // spaces; for example a price of "2.00" reads "2.00元".
            holder.remark.setText(artList.get(position).getRingAuthor()
                    + "  "
                    + artList.get(position).getRingPrice()
                    + "元"
                    + "  "
                    + artList.get(position).getRingDate());

            holder.remark.setFocusable(false);
            holder.remark.setFocusableInTouchMode(false);

            // A fresh listener is set on every bind, so recycled rows open the ring at their
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) XuanSearchActivity.this
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager
                            .getActiveNetworkInfo();
                    // With no active network, or a type name other than exactly "WIFI", a dialog
                    // warns that previewing uses data, and only its positive button opens the
                    // player.
                    if (info == null || !info.getTypeName().equals("WIFI")) {

                        AlertDialog dialog = new AlertDialog.Builder(
                                XuanSearchActivity.this)
                                .setTitle("炫铃试听会消耗流量，建议在WIFI下面使用")
                                .setMessage("继续使用吗?")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The extras handed to PlayerActivity are url,
                                                // ringtitle, ringauthor, ringprice, ringdate and
                                                // ringcode; the Wi-Fi branch below sends the same
                                                // set.
                                                Xuanling tempXuanling = artList
                                                        .get(cposition);
                                                Intent it = new Intent(
                                                        XuanSearchActivity.this,
                                                        PlayerActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url",
                                                        tempXuanling
                                                                .getRingUrl());
                                                bundle.putString(
                                                        "ringtitle",
                                                        tempXuanling
                                                                .getRingName());
                                                bundle.putString(
                                                        "ringauthor",
                                                        tempXuanling
                                                                .getRingAuthor());
                                                bundle.putString(
                                                        "ringprice",
                                                        tempXuanling
                                                                .getRingPrice());
                                                bundle.putString(
                                                        "ringdate",
                                                        tempXuanling
                                                                .getRingDate());
                                                bundle.putString(
                                                        "ringcode",
                                                        tempXuanling
                                                                .getRingCode());
                                                it.putExtras(bundle);
                                                startActivity(it);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            // Cancel only closes the dialog.
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).create();
                        dialog.show();
                    } else {
                        Xuanling tempXuanling = artList.get(cposition);
                        Intent it = new Intent(XuanSearchActivity.this,
                                PlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", tempXuanling.getRingUrl());
                        bundle.putString("ringtitle",
                                tempXuanling.getRingName());
                        bundle.putString("ringauthor",
                                tempXuanling.getRingAuthor());
                        bundle.putString("ringprice",
                                tempXuanling.getRingPrice());
                        bundle.putString("ringdate",
                                tempXuanling.getRingDate());
                        bundle.putString("ringcode",
                                tempXuanling.getRingCode());
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                }
            });

            // Stores the holder again, so freshly inflated and recycled rows both carry it for the
            // next getTag.
            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Holds a row's child views; getView fills title and remark from the rank_item layout.
         * mTag belongs to the holder itself and is separate from the row view's tag.
         */
        public class ViewHolder {

            ImageView order;
            ImageView play;
            TextView title;
            TextView remark;

            protected Object mTag;

            public void setTag(Object tag) {
                this.mTag = tag;
            }

        }
        // end class ViewHolder

    }
    // END: class EfficientAdapter

}
