/*
 * Search screen that shows server-supplied keywords floating in a KeywordsFlow and offers typed,
 * tapped or spoken search. onCreate wires the views and the speech dialog, then starts a worker
 * thread that fetches the keyword list and posts it to mHandler. mHandler copies the list into the
 * static keywords field and feeds a random set of up to ten into the flow. Touching the flow
 * reshuffles the set, and a search button press or a keyword tap opens SearchResultActivity with
 * the chosen text. Speech results are written into the search field through onResults.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.KeywordsFlow;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, RecognizerDialogListener {

	private TextView tvTitle;
	private KeywordsFlow keywordsFlow;
	private EditText key;
	private boolean iatAppend = false;
	private Button searchBtn;
	/**
	 * Static, so it is shared by every instance; each SHOW message clears and refills it.
	 */
	public static ArrayList<String> keywords = new ArrayList<String>();
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private ImageView voiceImageView = null;
	// 按键
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// When hosted inside a parent activity, a back press shows ExitDialog on the parent and is
		// consumed; otherwise the default key handling runs.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& e.getAction() == KeyEvent.ACTION_DOWN) {
			if (getParent() != null) {
				ExitDialog dialog = new ExitDialog(getParent());
				dialog.show();
				return true;
			}
		}
		return super.dispatchKeyEvent(e);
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

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.title_search);

		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.iflytekapp_id));
		iatDialog.setListener(this);
		
		key = (EditText) findViewById(R.id.searchTextView);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		voiceImageView = (ImageView) findViewById(R.id.sms_button_insert);
		voiceImageView.setOnClickListener(this);

		searchBtn.setOnClickListener(this);

		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);

		keywordsFlow.setDuration(800l);
		keywordsFlow.setOnItemClickListener(this);
		keywordsFlow.setOnTouchListener(this);
		// The worker thread is a per-instance field, so it is started once for each activity
		// instance.
		thread.start();
	}

	// 从服务器获取关键字，添加到数组中后通知界面显示
	Thread thread = new Thread(){
		public void run(){
			try {
				HollyphoneParameters bundle = new HollyphoneParameters();
				// Paging parameters are sent empty.
				bundle.add("numPerPage", "");
				bundle.add("pageNum", "");
				String result = getData(mhollyphone, "keywordSupport/queryKeywords",bundle);
				JSONArray list = JSON.parseObject(result)
						.getJSONObject("returnDTO")
						.getJSONArray("keywordList");
					ArrayList<String> loaded = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						String keyString = list.getJSONObject(i).getString("keyName");
						loaded.add(keyString);
					}
					
					Message msg = new Message();
					msg.what = SHOW;
					msg.obj = loaded;
					mHandler.sendMessage(msg);	
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				// Only status 6001 reaches the UI as a toast of the server message; any other
				// failure is printed or dropped, and the flow stays empty.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj=e.getMessage();
					SearchActivity.this.mHandler.sendMessage(msg);
				}				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Message code for a loaded keyword list; it is distinct from the literal 6001 that mHandler
	 * also handles.
	 */
	private final int SHOW = 9;
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			Object[] arr) {
		Random random = new Random();
		List<Integer> last = new ArrayList<Integer>();
		// 数组中选取最多10个不重复的给KeywordsFlow来显示
		for (int i = 0; i < 10 && i < arr.length; i++) {
			int ran = random.nextInt(arr.length);
			while (last.contains(ran)) {
				ran = random.nextInt(arr.length);
			}
			last.add(ran);
			String tmp = arr[ran].toString();
			keywordsFlow.feedKeyword(tmp);
		}

	}

	private RecognizerDialog iatDialog;

	/**
	 * 听写UI。
	 */
	public void showIatDialog() {
		// 启动语音识别，使用前端界面做交互，传入听写参数和监听器
		iatDialog.setEngine("vsearch", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	public void onClick(View v) {
		
		if(v == this.voiceImageView)
		{
			showIatDialog();
		}
		if (v == searchBtn) { // 如果是通过搜索按钮点击，获取编辑框内容

			Intent intent = new Intent(this, SearchResultActivity.class);
			// key.getText() is an Editable passed as a CharSequence extra, not a String.
			intent.putExtra("keyword", key.getText());
			startActivity(intent);
			// The return is needed because Button is a TextView, so without it the search button
			// would also take the keyword branch and start a second activity.
			return;
		}

		// Reached by taps on the keyword views, since this activity is the KeywordsFlow item click
		// listener.
		if (v instanceof TextView) {// 如果是通过数组列表点击，获取该view的TextView内容做搜索
			String keyword = ((TextView) v).getText().toString();				
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		}
	}
	
	private String getData(Hollyphone hollyphone, String url, HollyphoneParameters bundle) throws MalformedURLException, IOException, HollyphoneException{
		
		// Appends the relative endpoint to the server base and issues a blocking GET; it is called
		// from the worker thread.
		String newurl = Hollyphone.getSERVER() + url;
		
		String rlt = hollyphone.request(this,newurl, bundle,"GET", null);
		return rlt;
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				keywords.clear();
				// The unchecked cast matches the ArrayList that the worker puts in msg.obj for
				// SHOW.
				keywords.addAll((ArrayList<String>) msg.obj);
				try {
					feedKeywordsFlow(keywordsFlow, keywords.toArray());
					keywordsFlow.go2Show(1);
				} catch (Exception e) {
				}
				break;
			case 6001:
				Toast.makeText(SearchActivity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		try {
			// Any touch clears the flow and shows a new random set; the event is consumed only if
			// that succeeds.
			keywordsFlow.rubKeywords();
			SearchActivity.feedKeywordsFlow(keywordsFlow, keywords.toArray());
			keywordsFlow.go2Show(1);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void onEnd(SpeechError arg0) {
		
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> result, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult results : result) {
			builder.append(results.text);

		}
		// iatAppend is false at the start of a session, so the field is cleared once; partial
		// results then accumulate. For example, "ab" (not last) followed by "cd" (last) leaves
		// "abcd" and resets iatAppend for the next session.
		if (!iatAppend) key.setText("");
		key.append(builder);
		iatAppend = !isLast;
		// Puts the cursor after the recognised text.
		key.setSelection(key.length());
		key.requestFocus();
		
	}
}
