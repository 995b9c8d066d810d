/*
 * Lets the user write a short comment with a star rating on an article and posts it to the media
 * comment server. The article id and title arrive as intent extras, and the rating bar keeps
 * commentScore in step. The post button validates the text, shows a progress dialog and starts a
 * thread. That thread calls getData, checks the JSON state field and reports to mHandler, which
 * closes the dialog and shows a toast. On success the thread also finishes the activity.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 点评新闻事件
 * 
 */
public class CommentActivity extends Activity {

	private Hollyphone mhollyphone = Hollyphone.getInstance();
	private EditText CommentEt = null;
	private RatingBar ratingBar = null;
	private Button postButton = null;
	private Button cancelButton = null;

	/**
	 * Trimmed text captured on the last post click; getData reads it on the worker thread.
	 */
	private String commentString = "";
	/**
	 * Whole-star score sent to the server. It starts at 5 to match the rating bar set in onCreate.
	 */
	private int commentScore = 5;
	private String articleIdString = "";
	private String title = "";
	/**
	 * Handler codes; 9000 is a generic failure and 6001 carries a server message in msg.obj.
	 */
	private final int SUCCESS = 1, FAILED = 2;
	

	/**
	 * 监听返回按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_activity);

		// The article id and title come from the launching intent and are sent unchanged in
		// getData.
		articleIdString = this.getIntent().getExtras().getString("articleId");
		title = this.getIntent().getExtras().getString("title");

		CommentEt = (EditText) this.findViewById(R.id.comment_dialog_et);
		ratingBar = (RatingBar) this
				.findViewById(R.id.comment_dialog_ratingbar);
		ratingBar.setRating(5);
		postButton = (Button) this.findViewById(R.id.postComment);
		postButton.setOnClickListener(new CommentListener());

		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The cast drops the fraction, so a rating of 3.5 is sent as 3.
						commentScore = (int) rating;
					}

				});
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

	private class CommentListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == postButton) {
				// Validation uses the trimmed text, so inner spaces count toward the 100-character
				// limit even though formateContent removes them later.
				commentString = CommentEt.getText().toString().trim();
				if (commentString.equals("")) {
					//评论内容不能为空！
					Toast.makeText(CommentActivity.this, R.string.commentPrompt1,
							Toast.LENGTH_SHORT).show();
				} else if (commentString.length() > 100) {
					//评论不能超过100个字符！
					Toast.makeText(CommentActivity.this, R.string.commentPrompt2,
							Toast.LENGTH_SHORT).show();
				} else {
					//更新数据
					proDialog = ProgressDialog.show(CommentActivity.this,
							getString(R.string.update_txt1),
							getString(R.string.update_txt2));
					// Back on the dialog only dismisses it. Returning false lets the key go on,
					// and the worker thread keeps running.
					proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								dialog.dismiss();
							}
							return false;
						}
					});
					commentThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String result = getData(mhollyphone);
								String state = JSON.parseObject(result)
										.getString("state");
								// Only the exact state "success" counts as posted; any other value
								// gives FAILED. A reply without state leaves state null, and the
								// resulting exception posts 9000.
								if (state.equals("success")) {
									Message msg=new Message();
									msg.what=SUCCESS;
									mHandler.sendMessage(msg);
									// finish is called right after SUCCESS is posted, so the
									// handler's toast appears as the activity closes.
									CommentActivity.this.finish();
								} else {
									Message msg=new Message();
									msg.what=FAILED;
									mHandler.sendMessage(msg);
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(9000);
							} catch (IOException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(9000);
							} catch (HollyphoneException e) {
								if(e.getStatusCode()==6001){
									Message msg=new Message();
									msg.what=6001;
									msg.obj=e.getMessage();
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(9000);
								}
								
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								Message msg=new Message();
								msg.what=9000;
								mHandler.sendMessage(msg);
							}
						}
					});
					commentThread.start();
				}
			} else if (v == cancelButton) {
				CommentEt.setText("");
				ratingBar.setRating(5);
			}

		}
	}

	/**
	 * 发布评论
	 */
	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		final String url = new StringBuilder().append(
				Hollyphone.getMEDIACOMMENTSERVER()).append(
				"appreciation/add").toString();
		HollyphoneParameters bundle = new HollyphoneParameters();
		// The user number comes from the login preferences, with the given default used when none
		// is stored.
		SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO,
				MODE_PRIVATE);
		String userNo = share.getString("UserNo", "");
		bundle.add("pnum", userNo);
		bundle.add("articleId", articleIdString);
		bundle.add("articleTitle", title);
		// The comment passes through formateContent, and the score goes as its decimal string,
		// e.g. 4 becomes "4".
		bundle.add("appreciationContent", formateContent(commentString));
		bundle.add("appreciationScore", String.valueOf(commentScore));
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/* 转换文本 */
	private String formateContent(String content) {
		// The pattern removes every whitespace run, so "nice  read\n today" becomes
		// "nicereadtoday". The \s* branch also matches empty positions, and replacing those with
		// nothing leaves the text unchanged.
		Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
		Matcher matcher = pattern.matcher(content);
		String resultString = matcher.replaceAll("");
		return resultString;
	}

	private Thread commentThread = null;

	private ProgressDialog proDialog = null;
	/**
	 * Handles worker results on the activity's thread. Each branch closes proDialog before showing
	 * its toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				proDialog.dismiss();
				Toast.makeText(CommentActivity.this,R.string.commentPrompt3, Toast.LENGTH_SHORT).show();;
				break;
			case FAILED:
				proDialog.dismiss();
				Toast.makeText(CommentActivity.this,R.string.commentPrompt4,Toast.LENGTH_SHORT).show();
				break;
			case 9000:
				// The back key may already have dismissed the dialog, so this branch checks first.
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
				Toast.makeText(CommentActivity.this,R.string.nodata,
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				proDialog.dismiss();
				// msg.obj is the exception message set in the worker thread's HollyphoneException
				// branch.
				Toast.makeText(CommentActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
