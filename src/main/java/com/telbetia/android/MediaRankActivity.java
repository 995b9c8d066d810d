/*
 * Shows a ranking list of articles. onCreate prepares the views and an adapter over artList, then
 * starts a worker thread running loadNewAticle. That runnable fetches JSON via getData, builds an
 * Article from each entry of returnDTO.paiArticles into artList, and sends a single message to
 * mHandler. The handler, on the main thread, attaches the adapter, reveals the empty prompt, or
 * hides the progress view and shows a toast. Clicking a row starts MediaWebActivity with that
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

/**
 * 排行榜
 * 
 * 
 */
public class MediaRankActivity extends Activity {

	private ListView listView = null;

	/**
	 * One instance from Hollyphone.getInstance, used only on the worker thread through getData.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();

	/**
	 * Populated on the worker thread; the list view reads it only after SHOW attaches the adapter
	 * on the main thread.
	 */
	private List<Article> artList = new ArrayList<Article>();

	private MediaEfficientAdapter adapter;

	/**
	 * Codes for the two success outcomes; the failure codes 6001 and 9000 appear as literals.
	 */
	private final int SHOW = 11;

	private final int EMPTY = 12;

	private LinearLayout emptyLayout;

	private View processView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.media_list_layout);

		// Progress view that each handled message branch hides.
		processView = findViewById(R.id.process);

		listView = (ListView) super.findViewById(R.id.media_list);
		adapter = new MediaEfficientAdapter(this, artList);
		listView.setOnItemClickListener(new myItemClickListener());

		emptyLayout = (LinearLayout) findViewById(R.id.empty_prompt);

		// 加载数据后更新UI
		Thread thread = new Thread(this.loadNewAticle);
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
	 * Bound to the main looper because the field is initialised when the activity is constructed
	 * on the main thread, so view updates happen there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				// The adapter is set only after loading, so the list is first drawn with all rows
				// present.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				processView.setVisibility(View.GONE);
				break;
			case EMPTY:
				processView.setVisibility(View.GONE);
				// With no entries, only the empty prompt is shown and the list gets no adapter.
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			case 6001:
				processView.setVisibility(View.GONE);
				// msg.obj carries the exception message from the runnable.
				Toast.makeText(MediaRankActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 9000:
				processView.setVisibility(View.GONE);
				Toast.makeText(MediaRankActivity.this,
						R.string.nodata, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	private Runnable loadNewAticle = new Runnable() {
		@Override
		public void run() {
			try {
				String result = getData(mhollyphone);
				// If returnDTO or paiArticles is absent a null results, and bad JSON throws; both
				// fall to the generic catch with 9000.
				JSONArray list = JSON.parseObject(result)
						.getJSONObject("returnDTO")
						.getJSONArray("paiArticles");

				for (int i = 0; i < list.size(); i++) {
					Article article = new Article();
					// 媒体id
					// 媒体标题
					article.setArticleId(list.getJSONObject(i).getString(
							"articleId"));
					article.setTitle(list.getJSONObject(i).getString(
							"title"));
					article.setAbstractInfo(list.getJSONObject(i).getString(
							"abstractInfo"));
					// fileSize is parsed from a string; a non-numeric value throws and the whole
					// load ends in 9000.
					article.setFileSize(Long.parseLong(list.getJSONObject(i).getString("fileSize")));
					article.setHasVideo(list.getJSONObject(i).getString("hasVideo"));
					String temImgUrl = list.getJSONObject(i).getString(
							"imgThumb");
					String temContent = list.getJSONObject(i).getString(
							"androidUrl");

					// An empty imgThumb stays empty rather than being turned into the bare media
					// domain.
					if (!temImgUrl.equals("")) {
						String imgUrl = Hollyphone.getMEDIADOMAIN()
								+ temImgUrl;
						article.setImgUrl(imgUrl);
					} else {
						article.setImgUrl("");
					}
					if (!temContent.equals("")) {
							// Removes the first nine characters of androidUrl and appends the
							// remainder to the media domain; a 10-character value keeps just its
							// last character.
							String conUrl = Hollyphone.getMEDIADOMAIN()
									+ temContent.substring(
											9, temContent.length());
							article.setContentUri(conUrl);
					} else {
						article.setContentUri("");
					}
					artList.add(article);
				}
				Message msg = new Message();
				// EMPTY for an empty array, SHOW otherwise; exactly one message per successful
				// parse.
				if (artList.size() == 0) {
					msg.what = EMPTY;
				} else {
					msg.what = SHOW;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				// MalformedURLException comes before IOException because it is a subclass, which
				// Java requires; both send 9000.
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Status 6001 shows the exception message as the toast text; other codes show the
				// generic no-data toast.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
			} catch (Exception e) {
				// Any remaining exception, such as a parse failure, is reported with code 9000.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes true to the adapter's setExitTasksEarly when the activity is destroyed.
		adapter.setExitTasksEarly(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// The event is still handed to the default handling after finish, and for every other key.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击Item触发的事件
	 * 
	 */
	private class myItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent(MediaRankActivity.this,
					MediaWebActivity.class);
			// position indexes artList, the list the adapter was built with.
			Article article = artList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("contentUri", article.getContentUri());
			bundle.putString("articleId", article.getArticleId());
			bundle.putString("title", article.getTitle());
			it.putExtras(bundle);
			startActivity(it);
		}

	}

	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getMEDIACOMMENTSERVER()
				+ "paiarticle/show";

		HollyphoneParameters bundle = new HollyphoneParameters();
		 // A fixed default user number is used when none is stored, and is sent as pnum in a GET
		 // request.
		 String userNo = getSharedPreferences(Login.LOGIN_INFO, 0).getString(
		 "UserNo", "10000000000");
		bundle.add("pnum", userNo);

		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

}
