/*
 * Shows a media article in a WebView, with a slide-out drawer of user comments for that article.
 * onCreate reads the page URL, article id and title from the launching intent and loads the page.
 * Every link tap goes through shouldOverrideUrlLoading: a fragment containing "holly" is resolved
 * to another article, which opens in a fresh instance of this activity, and any other link goes to
 * an external viewer after confirmation. Comments are fetched by commentRunnable on a worker
 * thread, parsed into Appreciation objects and posted to mHandler. The handler swaps them into
 * appreciationsList on the UI thread and drives the progress, empty and error views, while
 * EfficientAdapter renders appreciationsList directly.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.android.resource.Appreciation;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.MySlidingDrawer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒资文章内容显示页面
 */

public class MediaWebActivity extends Activity {
    static final String mimeType = "text/html";
    private WebView webview;
    private Button backButton;
    private TextView titleTextView;
    private ImageView scanBt;
    private ImageView commentBt;
    private String contentUrl;
    private String articleIdString = "";
    private String title = "";
    private MySlidingDrawer drawer;
    /**
     * Rows backing EfficientAdapter. They are changed only in the SHOW case of mHandler, while
     * commentRunnable reads the list's size to decide whether a fresh result is worth showing.
     */
    private List<Appreciation> appreciationsList = new ArrayList<Appreciation>();
    /**
     * Message code for a parsed comment list that is ready to display; NONE below marks an empty
     * server list.
     */
    private final int SHOW = 11;
    private Hollyphone mhollyphone = Hollyphone.getInstance();
    private RelativeLayout handle;
    private ListView listView = null;
    private EfficientAdapter adapter = null;

    private View processView = null;
    private String userPhoneString = null;
    private final int NONE = 3;

    private LinearLayout empty_promptLayout = null;
    /**
     * The worker that is currently loading comments. Both iniView and the drawer-open listener
     * check isAlive on the UI thread, so a second load is not started while one is running.
     */
    private Thread loadCommentThread = null;
    private LinearLayout webPromptLayout;
    private TextView progress_tv;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_web_layout);

        Bundle bundle = this.getIntent().getExtras();
        contentUrl = bundle.getString("contentUri");
        articleIdString = bundle.getString("articleId");
        title = bundle.getString("title");

        webview = (WebView) super.findViewById(R.id.media_webview);

        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setBuiltInZoomControls(true);
        webview.requestFocus();

        webview.loadUrl(contentUrl);
        webview.setWebChromeClient(m_chromeClient);
        webview.getSettings().setPluginsEnabled(true);
        // Pages are fetched from the network on every load instead of from the WebView cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes JavascriptInterface to page scripts under the name hunter, so a page can call
        // hunter.show(path) to open the video player.
        webview.addJavascriptInterface(new JavascriptInterface(), "hunter");
        webview.setWebViewClient(new WebViewClient() {
            // Returning true for every URL means the WebView never navigates by itself. Each tap
            // either opens another article in a new activity or asks before handing the URL to an
            // external viewer.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String tempurl = url;
                // 截取#后面的参数
                final String[] temp = url.split("#");
                // Only the text between the first and second '#' is checked. For a link ending in
                // '#holly123', temp[1] is 'holly123' and the article id becomes '123'.
                if (temp.length >= 2 && temp[1].contains("holly")) {
                    // The lookup is a network call, so it runs on its own thread. When checkUrl
                    // returns null or empty, the tap is dropped without any feedback.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String articleId = temp[1].replace("holly", "");
                            String result = checkUrl(articleId);
                            if (result == null || result.length() == 0) {
                                return;
                            }
                            // The response holds article.androidUrl. Its first nine characters are
                            // dropped and the rest is appended to the media domain to form the
                            // page URL for the new activity.
                            String tempUri = JSON.parseObject(result).getJSONObject("article").getString("androidUrl");
                            String conUrl = Hollyphone.getMEDIADOMAIN() + tempUri.substring(9, tempUri.length());

                            // Opens the linked article in a new instance of this activity with an
                            // empty title, then finishes this one, so pressing back does not
                            // return to it.
                            Intent it = new Intent(MediaWebActivity.this, MediaWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("contentUri", conUrl);
                            bundle.putString("articleId", articleId);
                            bundle.putString("title", "");
                            it.putExtras(bundle);
                            startActivity(it);
                            finish();
                        }
                    });
                    thread.start();
                } else {
                    // Any other link asks for confirmation first. On OK it is sent as an
                    // ACTION_VIEW intent; on cancel nothing happens and the current page stays.
                    AlertDialog dialog = new AlertDialog.Builder(MediaWebActivity.this).setMessage("是否链接到客户端以外的网页?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(tempurl);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
                    dialog.show();
                }
                return true;
            }
        });
        webPromptLayout = (LinearLayout) findViewById(R.id.web_prompt);
        progress_tv = (TextView) findViewById(R.id.web_progress_tv);

        iniView();
    }

    /**
     * Requests article/show with the article id as a query parameter and the stored user number as
     * pnum, falling back to a fixed default when none is saved. A HollyphoneException is logged
     * and yields an empty string.
     */
    private String getUrl(String articleId) throws MalformedURLException, IOException, HollyphoneException {
        String url = Hollyphone.getMEDIACOMMENTSERVER() + "article/show";
        HollyphoneParameters bundle = new HollyphoneParameters();
        SharedPreferences loadLogin = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
        String userNo = loadLogin.getString("UserNo", "13000000000");
        bundle.add("pnum", userNo);
        bundle.add("articleId", articleId);

        String rlt = "";
        try {
            rlt = mhollyphone.request(this, url, bundle, "GET", null);
        } catch (HollyphoneException e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
     * Same request as getUrl, except that the article id is part of the path. The link handler
     * calls it on a worker thread, and it returns an empty string when the request fails with
     * HollyphoneException.
     */
    private String checkUrl(String articleId) {
        String url = Hollyphone.getMEDIACOMMENTSERVER() + "article/show/" + articleId;
        HollyphoneParameters bundle = new HollyphoneParameters();
        SharedPreferences loadLogin = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
        String userNo = loadLogin.getString("UserNo", "13000000000");
        bundle.add("pnum", userNo);

        String rlt = "";
        try {
            rlt = mhollyphone.request(this, url, bundle, "GET", null);
        } catch (HollyphoneException e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
     * Binds the title, comment list, progress and empty views and the drawer, and starts the first
     * comment load. The thread starts before listView, processView and empty_promptLayout are
     * looked up. That order works because mHandler delivers results on the UI thread only after
     * onCreate has returned.
     */
    private void iniView() {
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(title);
        if (loadCommentThread == null || !loadCommentThread.isAlive()) {
            loadCommentThread = new Thread(commentRunnable);
            loadCommentThread.start();
        }

        listView = (ListView) findViewById(R.id.media_list_comment);
        adapter = new EfficientAdapter(this);
        listView.setAdapter(adapter);

        processView = findViewById(R.id.media_comment_process);

        empty_promptLayout = (LinearLayout) findViewById(R.id.empty_prompt);

        drawer = (MySlidingDrawer) findViewById(R.id.slidingdrawer);
        drawer.setHandleId(R.id.handle);
        drawer.setTouchableIds(new int[]{R.id.comment_button});

        commentBt = (ImageView) findViewById(R.id.comment_button);
        commentBt.setOnClickListener(new MyClickListener());

        handle = (RelativeLayout) findViewById(R.id.handle);
        drawer.setOnDrawerOpenListener(new MyOpen());
        drawer.setOnDrawerCloseListener(new MyClose());
        drawer.setOnDrawerScrollListener(new MyScroll());

    }

    /**
     * Caches a row's child views, so getView looks them up once per inflated row instead of on
     * every bind.
     */
    public class ViewHolder {
        TextView userName;
        TextView con;
        TextView time;
        RatingBar scoreRating;
        protected Object mTag;

        public void setTag(Object tag) {
            mTag = tag;
        }
    }

    /**
     * Runs on the UI thread and is where load results reach the comment views. SHOW swaps in the
     * new list and hides both the spinner and the empty prompt. 6001 shows the server's message,
     * 9000 shows a generic no-data toast, and NONE reveals the empty prompt.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    appreciationsList.clear();
                    // msg.obj is the new ArrayList built by commentRunnable. Copying it into
                    // appreciationsList keeps the list the adapter reads as the same object.
                    appreciationsList.addAll((List<Appreciation>) msg.obj);
                    adapter.notifyDataSetChanged();
                    processView.setVisibility(View.GONE);
                    empty_promptLayout.setVisibility(View.GONE);

                    break;
                case 6001:
                    processView.setVisibility(View.GONE);
                    Toast.makeText(MediaWebActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 9000:
                    processView.setVisibility(View.GONE);
                    Toast.makeText(MediaWebActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
                    break;
                case NONE:
                    processView.setVisibility(View.GONE);
                    empty_promptLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Renders appreciationsList with one row per Appreciation, using the position as the item id.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return appreciationsList.size();
        }

        @Override
        public Object getItem(int position) {
            return appreciationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when no recycled view is passed in; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.media_list_comment_item, parent, false);
                holder = new ViewHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.media_comment_item_username);
                holder.con = (TextView) convertView.findViewById(R.id.media_comment_item_content);
                holder.time = (TextView) convertView.findViewById(R.id.media_comment_time);
                holder.scoreRating = (RatingBar) convertView.findViewById(R.id.comment_score_rating);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String userString = appreciationsList.get(position).getUserId();
            holder.userName.setText(userString);
            String contentString = appreciationsList.get(position).getAppreciationContent();
            holder.con.setText(contentString);

            String timeString = appreciationsList.get(position).getCreateTime();
            holder.time.setText(timeString);

            int score = appreciationsList.get(position).getAppreciationScore();
            // The integer score is passed as the RatingBar's float rating.
            holder.scoreRating.setRating(score);

            // The child views are made non-focusable so they do not take focus away from the list
            // row itself.
            holder.userName.setFocusable(false);
            holder.userName.setFocusableInTouchMode(false);
            holder.con.setFocusable(false);
            holder.con.setFocusableInTouchMode(false);
            holder.time.setFocusable(false);
            holder.time.setFocusableInTouchMode(false);
            holder.scoreRating.setFocusable(false);
            holder.scoreRating.setFocusableInTouchMode(false);

            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Worker body for a comment load. It waits one second, fetches appreciation/view, parses
     * appreciationList into Appreciation objects and posts the outcome to mHandler. Failures are
     * mapped to the 6001 or 9000 messages.
     */
    private Runnable commentRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg;
            try {
                Thread.sleep(1000);
                String result = getData(mhollyphone);
                JSONArray list = JSON.parseObject(result).getJSONArray("appreciationList");
                // An empty list posts NONE. Execution then reaches the size check below, where 0
                // is never greater than the current size, so the method returns without sending
                // SHOW.
                if (list.size() == 0) {
                    msg = new Message();
                    msg.what = NONE;
                    mHandler.sendMessage(msg);
                }
                List<Appreciation> newList;
                // A result is shown only when it has more entries than are already displayed. With
                // 5 comments shown, a reply of 5 or fewer returns here without updating the list,
                // while a reply of 6 is rebuilt and posted.
                if (list.size() > appreciationsList.size()) {
                    newList = new ArrayList<Appreciation>();
                } else {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Appreciation appreciation = new Appreciation();
                    String userIdString = list.getJSONObject(i).getString("userId");
                    // Ids longer than 8 characters are masked, keeping the first three characters
                    // and everything from index 7, so 'abcdefghijk' becomes 'abc****hijk'. Shorter
                    // ids are shown as a fixed guest label.
                    if (userIdString.length() > 8) {
                        // 隐藏手机号中间四位
                        userPhoneString = userIdString.substring(0, 3) + "****" + userIdString.substring(7, userIdString.length());
                    } else {
                        userPhoneString = "游客";
                    }
                    appreciation.setUserId(userPhoneString);
                    appreciation.setAppreciationContent(list.getJSONObject(i).getString("appreciationContent"));
                    String createTimeString = list.getJSONObject(i).getString("createTime");
                    // createTime is itself a JSON object. Its time field is parsed as epoch
                    // milliseconds and formatted as a date only, with a trailing space.
                    createTimeString = JSON.parseObject(createTimeString).getString("time");
                    String CommentScore = list.getJSONObject(i).getString("appreciationScore");
                    // A missing or non-numeric score throws NumberFormatException, which lands in
                    // the generic Exception branch below and reports 9000.
                    appreciation.setAppreciationScore(Integer.parseInt(CommentScore));
                    long time = Long.parseLong(createTimeString);
                    createTimeString = DateFormat.format("yyyy-MM-dd ", time).toString();
                    appreciation.setCreateTime(createTimeString);
                    newList.add(appreciation);
                }
                msg = new Message();
                msg.what = SHOW;
                msg.obj = newList;
                mHandler.sendMessage(msg);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 9000;
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 9000;
                mHandler.sendMessage(msg);
            } catch (HollyphoneException e) {
                // Only status 6001 passes the server's message on to the user; other Hollyphone
                // errors fall back to 9000.
                if (e.getStatusCode() == 6001) {
                    msg = new Message();
                    msg.what = 6001;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                } else {
                    msg = new Message();
                    msg.what = 9000;
                    mHandler.sendMessage(msg);
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = 9000;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Handles the comment button. Without a stored UserNo it sends the user to Login with
     * FLAG_ACTIVITY_CLEAR_TOP and from=MediaDetailActivity; otherwise it opens CommentActivity for
     * this article and title. In both cases an open drawer is closed.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_button:
                    SharedPreferences loadLogin = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
                    String userNo = loadLogin.getString("UserNo", "");
                    if (userNo.equals("")) {
                        Intent intent = new Intent(MediaWebActivity.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "MediaDetailActivity");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent it = new Intent(MediaWebActivity.this, CommentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("articleId", articleIdString);
                        bundle.putString("title", title);
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                    if (drawer.isOpened()) {
                        drawer.close();
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the comment list for articleIdString from appreciation/view. Unlike getUrl and
     * checkUrl, it does not catch HollyphoneException, so commentRunnable can map the exception's
     * status code to a message.
     */
    private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException {
        String url = Hollyphone.getMEDIACOMMENTSERVER() + "appreciation/view";
        HollyphoneParameters bundle = new HollyphoneParameters();
        SharedPreferences loadLogin = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
        String userNo = loadLogin.getString("UserNo", "13000000000");
        bundle.add("pnum", userNo);
        bundle.add("articleId", articleIdString);
        String rlt = hollyphone.request(this, url, bundle, "GET", null);
        return rlt;
    }

    /**
     * Opening the drawer starts a new load unless one is already running, so the list picks up
     * comments posted since the last load.
     */
    private class MyOpen implements SlidingDrawer.OnDrawerOpenListener {
        public void onDrawerOpened() {
            if (!(loadCommentThread != null && loadCommentThread.isAlive())) {
                loadCommentThread = new Thread(commentRunnable);
                loadCommentThread.start();
            }
        }
    }

    /**
     * Closing the drawer hides the empty prompt; the next load's NONE message shows it again if
     * there are still no comments.
     */
    private class MyClose implements SlidingDrawer.OnDrawerCloseListener {
        public void onDrawerClosed() {
            empty_promptLayout.setVisibility(View.GONE);
        }
    }

    private class MyScroll implements SlidingDrawer.OnDrawerScrollListener {
        public void onScrollEnded() {
        }

        public void onScrollStarted() {
        }
    }

    /**
     * Mirrors page load progress in progress_tv and hides the whole prompt layout at 100 percent.
     * Nothing here makes it visible again for later page loads.
     */
    private WebChromeClient m_chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progress_tv.setText(newProgress + "%");
            if (newProgress == 100) {
                webPromptLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }
    };


    private class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void show(String msg) {
            String urlString = "http://" + Hollyphone.getMEDIASERVERIP() + msg;
            Intent it = new Intent(MediaWebActivity.this, VideoPlayer.class);
            it.putExtra("url", urlString);
            startActivity(it);
        }
    }

}
