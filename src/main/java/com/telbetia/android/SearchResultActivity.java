/*
 * Shows the search results for a keyword passed in the launching intent, in four expandable
 * groups: articles, voice-navigation entries, SMS business items, and common phones or links.
 * onCreate reads the saved user number, installs an adapter over four empty lists and starts
 * loadMoreListItems on a background thread. That thread runs four HTTP GET searches through
 * Hollyphone, parses the JSON with fastjson and replaces the list fields. It then posts EMPTY or
 * SUCCESS to resultHandler, which rebuilds the adapter on the main thread and swaps the progress
 * view for the list or the empty prompt. Tapping a child opens the article or a menu to call,
 * open, share or subscribe, and subscribing reports back through myHandler. The search button
 * restarts the activity with new text, and the microphone icon opens iFlytek dictation into the
 * search field.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.Article;
import com.telbetia.android.resource.CommLinkOrPhoneInfo;
import com.telbetia.android.resource.NavigationInfo;
import com.telbetia.android.resource.Sms;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SearchResultActivity extends ExpandableListActivity implements
		RecognizerDialogListener {

	/**
	 * SUCCESS, FAILED and EMPTY are Message.what codes shared by both handlers; 6001 is used as
	 * one more code in both, equal to the server status it reports, so these three must stay
	 * distinct from it.
	 */
	private final int SUCCESS = 2;
	private final int FAILED = 3;
	private final int EMPTY = 4;
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	/**
	 * Each result list starts empty and is later replaced, not filled, by loadMoreListItems; the
	 * adapter captures these references when it is built.
	 */
	private List<Object> smsLists = new Vector<Object>();
	private List<Object> businessLists = new Vector<Object>();
	private List<Object> phoneLists = new Vector<Object>();
	private List<Object> navigationLists = new Vector<Object>();
	private List<Object> mediaList = new Vector<Object>();
	private String funcType;
	/**
	 * Search keyword from the intent; it is the query value sent to all four searches.
	 */
	private String key;
	/**
	 * User number from the login preferences; an empty string means not logged in (see checkUser),
	 * and it is sent as mobileTeleNo when subscribing.
	 */
	private String un;
	private AlertDialog menuDialog;
	private MyExpandableListAdapter mAdapter;
	private EditText searchEditText = null;
	/**
	 * True while a dictation still has parts to come, so the next onResults call appends instead
	 * of replacing the field's text.
	 */
	private boolean iatAppend = false;
	private Button searchnButton = null;
	private ImageView voiceImageView = null;
	private View processView = null;
	private ExpandableListView expandableListView = null;
	private LinearLayout emptyLayout = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_group_favorite);
		SharedPreferences share = this.getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE);
		funcType = this.getSharedPreferences(
				MainActivityNew.FUNCTYPE,Context.MODE_PRIVATE)
				.getString("funcType", "");

		expandableListView = this.getExpandableListView();
		expandableListView.setGroupIndicator(null);
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_prompt);

		un = share.getString("UserNo", "");
		// The "keyword" extra is required: if it is absent, getCharSequenceExtra returns null and
		// toString throws a NullPointerException.
		key = getIntent().getCharSequenceExtra("keyword").toString();
		// An adapter over the still-empty lists goes in first, so the four headers show a count of
		// 0 until results arrive.
		mAdapter = new MyExpandableListAdapter();
		setListAdapter(mAdapter);
		// 获取更多信息列表项线程,不影响主程序运行
		Thread thread = new Thread(null, loadMoreListItems);
		thread.start();
		// 初始化语音识别配置
		iatDialog = new RecognizerDialog(this,
				"appid=" + getString(R.string.iflytekapp_id));
		iatDialog.setListener(this);

		// The progress view stays visible until resultHandler handles SUCCESS or EMPTY.
		processView = this.findViewById(R.id.process);
		((TextView) processView.findViewById(R.id.progress_tv))
				.setText(R.string.searchPrompt3);

		searchEditText = (EditText) this.findViewById(R.id.searchTextView);
		searchnButton = (Button) this.findViewById(R.id.searchBtn);
		voiceImageView = (ImageView) this.findViewById(R.id.sms_button_insert);

		// One listener class serves both views and tells them apart by identity.
		searchnButton.setOnClickListener(new clickListener());
		voiceImageView.setOnClickListener(new clickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics library can time the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private RecognizerDialog iatDialog;

	/**
	 * 识别听写回调.
	 */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of every partial result delivered in this callback.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		// A dictation's parts are appended; its first part replaces the field's text. The cursor
		// goes to the end.
		if (!iatAppend) searchEditText.setText("");
		searchEditText.append(builder);
		iatAppend = !isLast;
		searchEditText.setSelection(searchEditText.length());
		searchEditText.requestFocus();
	}

	/**
	 * 识别结束回调.
	 */
	public void onEnd(SpeechError error) {
	}

	/**
	 * 显示听写Diaolog
	 * 
	 */
	public void showIatDialog() {
		// The engine and the 16 kHz sample rate are set again before each show.
		iatDialog.setEngine("vsearch", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	// 二级列表监听
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, final int childPosition, long id) {
		// Group positions follow the adapter's groups order: 0 articles, 1 navigation, 2 SMS, 3
		// phones and links.
		switch (groupPosition) {
		case 0:
			// An article opens MediaWebActivity, which receives its content URI, id and title as
			// extras.
			Article article = (Article) mediaList.get(childPosition);
			Intent it = new Intent(this, MediaWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("contentUri", article.getContentUri());
			bundle.putString("articleId", article.getArticleId());
			bundle.putString("title", article.getTitle());
			it.putExtras(bundle);
			startActivity(it);
			break;

		case 1:
			NavigationInfo navigationInfo = (NavigationInfo) navigationLists
					.get(childPosition);

			final String nmsg = navigationInfo.getBusinessName();
			final String nphone = navigationInfo.getCallNumber();
			navigationInfo.getId();

			// Menu item 0 calls the number and item 1 shares it; which item is which comes from
			// R.array.navinfo_dialog_array.
			menuDialog = new AlertDialog.Builder(this)
					.setTitle(nmsg)
					.setItems(R.array.navinfo_dialog_array,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent it = null;
									switch (which) {
									case 0:
										try {
											Map<String, String> call = new HashMap<String, String>();
											call.put("phonenumber", nphone);
											// Records the analytics event "callfast" with the
											// number, then dials at once with ACTION_CALL; any
											// exception, such as a SecurityException without call
											// permission, is swallowed, so the tap then does
											// nothing.
											MobclickAgent
													.onEvent(
															SearchResultActivity.this,
															"callfast", nphone);

											it = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ nphone));
											startActivity(it);
										} catch (Exception e) {

										}
										break;
									case 1:
										// The share template is split on '#', and its three pieces
										// wrap the name and the number, so it needs at least two
										// '#'; for example, "Call #: #." with name Foo and number
										// 10086 gives "Call Foo: 10086.".
										String temp[] = getString(
												R.string.naviSharePro).split(
												"#");
										String msg = temp[0] + nmsg + temp[1]
												+ nphone + temp[2];
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_SUBJECT,
												"分享");
										intent.putExtra(Intent.EXTRA_TEXT,
												Uri.decode(msg));
										intent.setType("text/plain");
										// NEW_TASK lets the chooser target start in its own task.
										intent.setFlags(
												Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										break;
									}
								}
							}).create();

			// A touch outside the menu dismisses it without choosing an item.
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		case 2:
			// For an SMS item, menu item 0 subscribes the logged-in user through
			// smsDetails/addSmsCustom and item 1 shares the item's name and intro.
			final Sms sms = (Sms) smsLists.get(childPosition);

			final String msg = sms.getSmsIntro();

			menuDialog = new AlertDialog.Builder(this)
					.setTitle(msg)
					.setItems(R.array.sms_dialog_array,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// If the user is not logged in, checkUser opens Login and
										// no request is made.
										if (!checkUser())
											return;
										// The request runs on its own thread; each outcome is
										// posted to myHandler so the toast is shown on the main
										// thread.
										Thread thread = new Thread(
												new Runnable() {

													@Override
													public void run() {
														String smsId = sms
																.getId();
														try {
															// The request sends the item id as smsBtdId and the
															// stored user number as mobileTeleNo.
															HollyphoneParameters bundle = new HollyphoneParameters();
															bundle.add(
																	"smsBtdId",
																	smsId);
															bundle.add(
																	"mobileTeleNo",
																	un);
															String result = getData(
																	mhollyphone,
																	"smsDetails/addSmsCustom",
																	bundle);
															JSONObject object = JSON
																	.parseObject(result);
															// fastjson yields null for an empty reply, so a null
															// object counts as failure rather than throwing.
															String success = object == null ? null
																	: object.getString("success");
															// The menu closed on the tap. A network error or an
															// unreadable reply counts as failure.
															dialog.dismiss();
															// Only a success value whose text is exactly "true"
															// counts as added; a missing field or any other
															// value gives FAILED.
															if ("true"
																	.equals(success)) {
																Message message = new Message();
																message.what = SUCCESS;
																myHandler
																		.sendMessage(message);
															} else {
																Message message = new Message();
																message.what = FAILED;
																myHandler
																		.sendMessage(message);
															}
														} catch (JSONException e) {
															e.printStackTrace();
															dialog.dismiss();
															myHandler.sendEmptyMessage(FAILED);
														} catch (MalformedURLException e) {
															e.printStackTrace();
															dialog.dismiss();
															myHandler.sendEmptyMessage(FAILED);
														} catch (IOException e) {
															e.printStackTrace();
															dialog.dismiss();
															myHandler.sendEmptyMessage(FAILED);
														} catch (HollyphoneException e) {
															// Status 6001 shows its exception message as the toast
															// text; any other status counts as failure.
															if (e.getStatusCode() == 6001) {
																Message msg = new Message();
																msg.what = 6001;
																msg.obj = e.getMessage();
																myHandler
																		.sendMessage(msg);
															} else {
																myHandler.sendEmptyMessage(FAILED);
															}
														}
													}
												});
										thread.start();
										break;
									case 1:
										String name = sms.getName();
										// Same '#'-split template scheme as the navigation share:
										// the name goes between the first two pieces and the SMS
										// intro between the second and third.
										String temp[] = getString(
												R.string.smsSharePro).split("#");
										String con = temp[0] + name + temp[1]
												+ msg + temp[2];
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_SUBJECT,
												"分享");
										intent.putExtra(Intent.EXTRA_TEXT,
												Uri.decode(con));
										intent.setType("text/plain");
										intent.setFlags(
												Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										break;
									}
								}
							}).create();

			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;

		case 3:
			// For a phone or link item, the hidden value is what gets opened, dialed or shared,
			// and the content is the menu title.
			final CommLinkOrPhoneInfo commLinkOrPhoneInfo = (CommLinkOrPhoneInfo) phoneLists
					.get(childPosition);
			final String cmsg = commLinkOrPhoneInfo.getContent();
			final String pvalue = commLinkOrPhoneInfo.getHiddenValue();
			commLinkOrPhoneInfo.getId();

			// A hidden value containing a dot is handled as a link and opened with ACTION_VIEW;
			// one without, such as "10010", goes to the call-and-share menu.
			if (pvalue.contains(".")) {
				menuDialog = new AlertDialog.Builder(this)
						.setTitle(cmsg)
						.setItems(R.array.link_dialog_array,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent it = null;
										switch (which) {
										case 0:
											Uri uri = Uri.parse(pvalue);
											it = new Intent(Intent.ACTION_VIEW,
													uri);
											startActivity(it);
											break;
										case 1:
											String temp[] = getString(
													R.string.cLinkSharePro)
													.split("#");
											String msg = temp[0] + cmsg
													+ temp[1] + pvalue + temp[2];
											Intent intent = new Intent(
													Intent.ACTION_SEND);
											intent.putExtra(
													Intent.EXTRA_SUBJECT, "分享");
											intent.putExtra(Intent.EXTRA_TEXT,
													Uri.decode(msg));
											intent.setType("text/plain");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											break;
										}
									}
								}).create();

				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.show();
			} else {
				// Same call-or-share menu as the navigation group, but no analytics event is
				// recorded before dialing.
				menuDialog = new AlertDialog.Builder(this)
						.setTitle(cmsg)
						.setItems(R.array.navinfo_dialog_array,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent it = null;
										switch (which) {
										case 0:
											try {
												it = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:"
																+ pvalue));
												startActivity(it);
											} catch (Exception e) {
											}
											break;
										case 1:
											String temp[] = getString(
													R.string.cPhoneSharePro)
													.split("#");
											String msg = temp[0] + cmsg
													+ temp[1] + pvalue + temp[2];
											Intent intent = new Intent(
													Intent.ACTION_SEND);
											intent.putExtra(
													Intent.EXTRA_SUBJECT, "分享");
											intent.putExtra(Intent.EXTRA_TEXT,
													Uri.decode(msg));
											intent.setType("text/plain");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											break;
										}
									}
								}).create();

				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.show();
			}
			break;
		default:
			break;
		}
		// Returning true marks every child click as handled.
		return true;
	}

	// 自定义Adapter
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		// children[i] holds the child list for groups[i].
		private String[] groups = { "沃知道", "10010语音导航", "短信营业厅", "常用电话及链接" };
		/**
		 * These are the list references at construction time, so after the loader replaces the
		 * fields only a new adapter sees the results.
		 */
		private Object[] children = { mediaList, navigationLists, smsLists,
				phoneLists };

		public Object getChild(int groupPosition, int childPosition) {
			// The cast is unchecked; the concrete child type depends on the group index, as
			// getChildView and onChildClick assume.
			return ((List<Object>) children[groupPosition]).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are their positions, which hasStableIds reports as stable.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return ((List<Object>) children[groupPosition]).size();
		}

		/**
		 * Builds a plain text row 64 pixels high, left-aligned and vertically centred, with its
		 * text starting 60 pixels from the left edge.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);

			TextView textView = new TextView(SearchResultActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(60, 0, 0, 0);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Picks the display text by group: the SMS name, the navigation business name, the
			// phone or link content, or the article title; an unknown group leaves it empty.
			String textString = "";
			if (groupPosition == 2) {
				textString = ((Sms) getChild(groupPosition, childPosition))
						.getName();
			} else if (groupPosition == 1) {
				textString = ((NavigationInfo) getChild(groupPosition,
						childPosition)).getBusinessName();
			} else if (groupPosition == 3) {
				textString = ((CommLinkOrPhoneInfo) getChild(groupPosition,
						childPosition)).getContent();
			} else if (groupPosition == 0) {
				textString = ((Article) getChild(groupPosition, childPosition))
						.getTitle();
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(
					R.layout.exlist_child_layout, null);
			TextView tv = (TextView) linearLayout.findViewById(R.id.child_tv);
			tv.setText(textString);
			return linearLayout;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String textString = getGroup(groupPosition).toString();
			// The header shows the group's child count, for example "3" when the SMS search
			// returned three items.
			String num = String.valueOf(getChildrenCount(groupPosition));
			RelativeLayout linearLayout = (RelativeLayout) inflater.inflate(
					R.layout.exlist_group_layout, null);
			TextView tv = (TextView) linearLayout.findViewById(R.id.group_tv);
			TextView tv_num = (TextView) linearLayout
					.findViewById(R.id.group_num_tv);
			tv.setText(textString);
			tv_num.setText(num);
			ImageView imageView = (ImageView) linearLayout
					.findViewById(R.id.group_iv);
			// Each of the four groups gets its own icon; any other position keeps the layout's
			// default image.
			switch (groupPosition) {
			case 0:
				imageView.setImageResource(R.drawable.mediaicon);
				break;
			case 1:
				imageView.setImageResource(R.drawable.navlisticon);
				break;
			case 2:
				imageView.setImageResource(R.drawable.smslisticon);
				break;
			case 3:
				imageView.setImageResource(R.drawable.commlisticon);
				break;
			}
			ImageView imageArrow = (ImageView) linearLayout
					.findViewById(R.id.group_ivarrow);
			// The arrow image shows whether the group is open.
			if (isExpanded) {
				imageArrow
						.setImageResource(R.drawable.list_right_arrow_pressed);
			} else {
				imageArrow.setImageResource(R.drawable.list_right_arrow);
			}
			return linearLayout;
		}

		/**
		 * Every child is selectable, so every tap reaches onChildClick.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

	}

	// 媒体文章搜索list
	private <T> List<Object> getList(String url, String get, Class<T> type) {
		// 新建HollyphoneParameters对象，添加Bundle参数
		HollyphoneParameters bundle = new HollyphoneParameters();
		// The article search sends q as the keyword, an empty pnum and bp set to 1; it reads the
		// array at hits.result.
		bundle.add("q", key);
		bundle.add("pnum", "");
		bundle.add("bp", "1");
		List<Object> l = new Vector<Object>();
		try {
			// The reply is logged in full under the tag "hunter" before parsing.
			String result = getMediaData(mhollyphone, url, bundle);
			Log.i("hunter", "searchResult" + result);
			JSONObject allobject = JSON.parseObject(result);
			JSONObject rObject = allobject.getJSONObject("hits");
			JSONArray list = rObject.getJSONArray("result");

			for (int i = 0; i < list.size(); i++) {
				Article article = new Article();
						
				article.setArticleId(list.getJSONObject(i).getString(
						"articleId"));						
				article.setTitle(list.getJSONObject(i).getString("title"));
				article.setAbstractInfo(list.getJSONObject(i).getString(
						"abstractInfo"));
				// fileSize must be a numeric string; if it is not, parseLong throws, the generic
				// catch ends the loop, and the articles built so far are returned.
				article.setFileSize(Long.parseLong(list.getJSONObject(i)
						.getString("fileSize")));
				String temImgUrl = list.getJSONObject(i).getString("imgThumb");
				String temContent = list.getJSONObject(i).getString(
						"androidUrl");
				// An empty thumbnail path leaves imgUrl empty; otherwise it is prefixed with the
				// media domain; a missing field makes getString return null, so equals throws and
				// takes the same partial-return path.
				if (!temImgUrl.equals("")) {				
					String imgUrl = Hollyphone.getMEDIADOMAIN() + temImgUrl;
					article.setImgUrl(imgUrl);
				} else
					article.setImgUrl("");
				if (!temContent.equals("")) {
					// The first nine characters of androidUrl are dropped before the media domain
					// is prefixed; a shorter value throws in substring and ends the loop as above.
					String conUrl = Hollyphone.getMEDIADOMAIN()
							+ temContent.substring(9, temContent.length());
					Log.i("hunter", conUrl);
					article.setContentUri(conUrl);
				} else
					article.setContentUri("");
				l.add(article);
			}
			return l;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (HollyphoneException e) {
			// Status 6001 makes resultHandler show the network toast; any other status returns the
			// list silently, and the loader still posts EMPTY or SUCCESS afterwards.
			if (e.getStatusCode() == 6001) {
				Message msg = new Message();
				msg.what = 6001;
				msg.obj = e.getMessage();
				resultHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	// 媒体搜索接口
	private String getMediaData(Hollyphone hollyphone, String url,
			HollyphoneParameters bundle)
			throws MalformedURLException, IOException, HollyphoneException {
		// The path is appended to the media search server base, and the request is sent as a GET.
		String newurl = Hollyphone.getMEDIASEARCHSERVER() + url;
		String rlt = hollyphone.request(this, newurl, bundle, "GET", null);
		return rlt;
	}

	// 导航、短信、电话链接查询list
	private <T> List<Object> getList(String url, String get, int parm,
			Class<T> type) {
		// 新建HollyphoneParameters对象，添加Bundle参数
		HollyphoneParameters bundle = new HollyphoneParameters();
		// parm 0 searches by detailName; any other value sends brand "3GVIP" with businessName,
		// which is how the navigation search is called.
		if (parm == 0)
			bundle.add("detailName", key);
		else {
			bundle.add("customerBrand", "3GVIP");
			bundle.add("businessName", key);
		}
		// Paging and phone number are sent empty.
		bundle.add("mobileTeleNo", "");
		bundle.add("numPerPage", "");
		bundle.add("pageNum", "");
		List<Object> l = new Vector<Object>();
		try {
			String result = getData(mhollyphone, url, bundle);
			JSONObject allobject = JSON.parseObject(result);
			JSONObject rObject = allobject.getJSONObject("returnDTO");
			// The array is read from returnDTO under the key given as get, and each element is
			// converted to type; elements that convert to null are skipped.
			JSONArray list = rObject.getJSONArray(get);
			for (int i = 0; i < list.size(); i++) {
				JSONObject fObject = list.getJSONObject(i);
				Object c = JSON.toJavaObject(fObject, type);
				if (c != null)
					l.add(c);
			}
			return l;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (HollyphoneException e) {
			// Handled like the article search: 6001 posts the network toast, and every failure
			// returns what was collected.
			if (e.getStatusCode() == 6001) {
				Message msg = new Message();
				msg.what = 6001;
				msg.obj = e.getMessage();
				resultHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	// 业务数据接口
	private String getData(Hollyphone hollyphone, String url,
			HollyphoneParameters bundle)
			throws MalformedURLException, IOException, HollyphoneException {
		// Business requests go to the main server base, while media requests use the media server
		// base.
		String newurl = Hollyphone.getSERVER() + url;
		String rlt = hollyphone.request(this, newurl, bundle, "GET", null);
		return rlt;
	}

	private boolean checkUser() {
		// An empty user number sends the user to Login, tagged with this activity's name in the
		// "from" extra, and returns false so the caller stops.
		if (un.equals("")) {
			Intent it = new Intent(this, Login.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "SearchResultActivity");
			it.putExtras(bundle);
			startActivity(it);
			return false;
		}
		return true;
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there; the subscribe thread uses it to report SUCCESS, FAILED or a 6001 server message.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) // handle message
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SearchResultActivity.this, R.string.addSuccess,
						Toast.LENGTH_SHORT).show();
				break;
			case FAILED:
				Toast.makeText(SearchResultActivity.this, R.string.addFailed,
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				Toast.makeText(SearchResultActivity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Runs the four searches one after another: SMS, phones and links, navigation, then articles.
	 * Each failed search gives an empty list, and EMPTY is posted only when all four are empty;
	 * for example, 0, 2, 0 and 0 hits post SUCCESS.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			smsLists = getList("smsDetails/searchLikeDetails",
					"smsBusinessTypeDetailsList", 0, Sms.class);
			phoneLists = getList("commonLinkOrPhoneDetails/searchLikeDetails",
					"commonLinkOrPhoneDetailsList", 0,
					CommLinkOrPhoneInfo.class);
			navigationLists = getList("ivrTypeDetailManager/seachIVRTypeDetail",
					"ivrTypeDetailList", 1, NavigationInfo.class);
			mediaList = getList("search","hits",Article.class);
			if (smsLists.size() == 0 && phoneLists.size() == 0
					&& navigationLists.size() == 0 && mediaList.size()==0) {
				Message msg = new Message();
				msg.what = EMPTY;
				resultHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = SUCCESS;
				resultHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Handles the loader's outcome on the main thread.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		// 当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 处理消息
			switch (msg.what) {
			case SUCCESS:
				// A new adapter is needed because the old one still holds the empty lists captured
				// in onCreate.
				mAdapter = new MyExpandableListAdapter();
				setListAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				processView.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
				break;
			case EMPTY:
				processView.setVisibility(View.GONE);
				// With no hits anywhere, the progress view is replaced by the empty prompt and the
				// list stays as it was.
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			case 6001:
				// The 6001 toast leaves the progress view up; the loader's later EMPTY or SUCCESS
				// message changes the views.
				Toast.makeText(SearchResultActivity.this, getString(R.string.networkoff),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Rebuilds the adapter and hides the progress view, like SUCCESS, but does not change the
	 * list's visibility.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			mAdapter = new MyExpandableListAdapter();
			setListAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			processView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onBackPressed() {
		// Back finishes the activity directly.
		this.finish();
	}

	/**
	 * Handles taps on the search button and the microphone icon.
	 */
	private class clickListener implements View.OnClickListener {

		public void onClick(View v) {
			// A new search starts a fresh copy of this activity with the trimmed text and finishes
			// this one, so searches replace each other instead of stacking; empty text is still
			// sent as the keyword.
			if (v == searchnButton) {
				String keyword = searchEditText.getText().toString().trim();
				Intent intent = new Intent(SearchResultActivity.this,
						SearchResultActivity.class);
				intent.putExtra("keyword", keyword);
				startActivity(intent);
				SearchResultActivity.this.finish();

			}
			if (v == voiceImageView) {
				showIatDialog();
			}
		}
	}
}
