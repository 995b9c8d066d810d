/*
 * Shows the details of one value-added item passed in the launching Intent and lets the user book
 * it, either through a dialog that sends an SMS or shares text, or through a background server
 * request. onCreate reads the item, fills the views, builds the snapshot URI array that
 * GalleryAdapter reads, and loads the icon. A click on the action button picks the path by the
 * item's open way. On the request path a worker thread calls getData, parses the JSON reply and
 * posts a result code to mHandler, which updates the button and shows a toast on the UI thread.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.ZengZhiInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.LinearLayoutForGridView;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;
import com.telbetia.phone.util.ImgCache.ImageWorkLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

public class ZengZhiBusinessDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Key under which the caller must put a Serializable ZengZhiInfo; without it onCreate shows a
	 * toast and finishes.
	 */
	public static final String EXTRA_ZENG_ZHI = "extra_zengzhi";
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_ZENGZHI_BOOK = 1;
	private static final String TAG = "ZengZhiBusinessDetails";
	private ZengZhiInfo mZengZhiInfo;
	private ImageView mZengZhiIconImage;
	private TextView mZengZhiNameTv;
	private TextView mZengZhiUsedCountTv;
	private TextView mZengZhiBookBt;
	private TextView mZengZhiPriceTv;
	private TextView mZengZhiDescTitleTv;
	private TextView mZengZhiDescTv;
	private TextView mZengZhiSnapShotTv;
	private Gallery mGallery;
	private ImageWorkLoader imageWorker;
	private GalleryAdapter mGalleryAdapter;
	/**
	 * Filled in onCreate from up to three image fields; GalleryAdapter uses its length as the item
	 * count.
	 */
	private String[] mSnapShotUris;
	private LinearLayoutForGridView mLinearLayoutForGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getIntent()) {
			mZengZhiInfo = (ZengZhiInfo) getIntent().getSerializableExtra(ZengZhiBusinessDetailsActivity.EXTRA_ZENG_ZHI);
			// Returning before setContentView means no views or adapter exist, which onDestroy
			// allows for by checking the adapter for null.
			if (null == mZengZhiInfo) {
				Toast.makeText(this, "您选择的业务暂时无法为您提供，请稍后重试", Toast.LENGTH_SHORT).show();

				this.finish();
				return;
			}
		}
		setContentView(R.layout.zengzhi_details);
		((TextView)this.findViewById(R.id.title)).setText(R.string.zengzhi_title);
		// Must run before the setTextViewText calls below and before setAdapter, since it assigns
		// the views and the adapter they use.
		initViews();
		initListeners();

		this.setTextViewText(mZengZhiInfo.getProductsName(), mZengZhiNameTv);
		this.setTextViewText(this.formatString(getString(R.string.zengzhi_usernumber), mZengZhiInfo.getProductsUsers()), mZengZhiUsedCountTv);
		this.setTextViewText(this.formatString(getString(R.string.zengzhi_price), mZengZhiInfo.getProductsPrice()), mZengZhiPriceTv);
		this.setTextViewText(mZengZhiInfo.getProductsIntroduce(), mZengZhiDescTv);
		// Three button states: already bought shows the booked label and is disabled; trial puts
		// the trial label on both the button and the price, overwriting the price text set above;
		// otherwise the book label.
		if(mZengZhiInfo.getIfBuy()){
			mZengZhiBookBt.setText(R.string.zengzhi_yewu_booked);
			mZengZhiBookBt.setEnabled(false);
		} else if(mZengZhiInfo.getIsTrial()){
			mZengZhiBookBt.setText(R.string.zengzhi_trail);
			this.setTextViewText(getString(R.string.zengzhi_trail), mZengZhiPriceTv);
		} else {
			mZengZhiBookBt.setText(R.string.zengzhi_yewu_book);
		}
		// Each non-empty image field takes the next free slot while index is below the length, so
		// empty fields leave no gaps: with images1 empty, images2 and images3 set and a size of 2,
		// the array is [images2, images3]. Extra non-empty fields beyond the size are dropped, and
		// unused slots stay null.
		mSnapShotUris = new String[mZengZhiInfo.getValidSnapShotSize()];
		int index = 0;
		if(!TextUtils.isEmpty(mZengZhiInfo.getProductsImages1()) && index < mSnapShotUris.length){
			mSnapShotUris[index++] = mZengZhiInfo.getProductsImages1();
		}
		if(!TextUtils.isEmpty(mZengZhiInfo.getProductsImages2()) && index < mSnapShotUris.length){
			mSnapShotUris[index++] = mZengZhiInfo.getProductsImages2();
		}
		if(!TextUtils.isEmpty(mZengZhiInfo.getProductsImages3()) && index < mSnapShotUris.length){
			mSnapShotUris[index++] = mZengZhiInfo.getProductsImages3();
		}
		// Set only after the array is built, because getCount reads its length.
		mLinearLayoutForGridView.setAdapter(mGalleryAdapter);
		startLoadImage();
	}

	/**
	 * Null or empty content is replaced by a fixed placeholder text.
	 */
	private void setTextViewText(String content, TextView tv) {
		tv.setText(TextUtils.isEmpty(content)?"暂无介绍":content);
	}

	/**
	 * Returns the String.format result; if formatting throws, it returns the second argument cast
	 * to String.
	 */
	private String formatString(String format, Object... objs){
		String result;
		try{
			result = String.format(format, objs);
		} catch (Exception e){
			result = (String)objs[1];
		}
		return result;
	}

	private void initViews() {
		mZengZhiIconImage = (ImageView) this.findViewById(R.id.image_zengzhi_icon);
		mZengZhiNameTv = (TextView) this.findViewById(R.id.tv_zengzhi_name);
		mZengZhiUsedCountTv = (TextView) this.findViewById(R.id.tv_zengzhi_used_count);
		mZengZhiBookBt = (TextView) this.findViewById(R.id.btn_zengzhi_action);
		mZengZhiPriceTv = (TextView)this.findViewById(R.id.zengzhi_price);
		mZengZhiDescTitleTv = (TextView)this.findViewById(R.id.zengzhi_yewu_desc_title);
		mZengZhiDescTitleTv.setText(R.string.zengzhi_yewu_desc);
		mZengZhiDescTv = (TextView)this.findViewById(R.id.zengzhi_yewu_desc);
		mZengZhiSnapShotTv = (TextView)this.findViewById(R.id.zengzhi_app_snapshot);
		mZengZhiSnapShotTv.setText(R.string.zengzhi_yewu_snapshot);
		mGallery = (Gallery)this.findViewById(R.id.home_gallery);
		mGalleryAdapter = new GalleryAdapter(this);
		// The null check lets the layout omit the divider.
		View divider = this.findViewById(R.id.divider_row);
		if(null != divider)
			divider.setVisibility(View.GONE);
		mLinearLayoutForGridView = (LinearLayoutForGridView)this.findViewById(R.id.ll_for_gridview);
	}

	private void startLoadImage() {
		// Width and height both use the thumbnail width, so the icon is bounded by a square.
		imageWorker = new ImageResizLoader(this, this.getResources().getDimensionPixelOffset(R.dimen.zengzhi_thumbnail_width),this.getResources().getDimensionPixelOffset(R.dimen.zengzhi_thumbnail_width));
		imageWorker.setLoadingImage(R.drawable.miandarao);
		imageWorker.loadImage(mZengZhiInfo.getProductsThumbnail(), mZengZhiIconImage);
	}

	/**
	 * <p>
	 * <code>initListeners</code>
	 * </p>
	 * 
	 * @return void
	 */
	private void initListeners() {
		mZengZhiBookBt.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the adapter's loader to stop pending image work once the screen is gone.
		if (null != mGalleryAdapter) {
			mGalleryAdapter.setExitTasksEarly(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Open way "0" books through the SMS dialog; any other value disables the button to block
		// repeat taps and runs the server request, and the handler re-enables it on failure.
		if (this.mZengZhiBookBt == v) {
			if("0".equals(this.mZengZhiInfo.getOpenWay())){
				this.showDialog(DIALOG_ZENGZHI_BOOK);
			} else {
				this.mZengZhiBookBt.setEnabled(false);
				startZengZhiTask();
			}
		}
	}

	private Thread mZengZhiThread;

	/**
	 * <p>
	 * <code>startZengZhiTask</code>
	 * </p>
	 * 
	 * @return void
	 */
	private void startZengZhiTask() {
		// A new thread starts only if none exists or the last one has finished, so taps during a
		// running request do nothing, not even the toast.
		if (null == mZengZhiThread || !mZengZhiThread.isAlive()) {
			Toast.makeText(this, R.string.toast_require_sms_code_repeat, Toast.LENGTH_SHORT).show();

			mZengZhiThread = new Thread(mRequestZengZhiTask);
			mZengZhiThread.start();
		}
	}
	private static final int MSG_REQUEST_ZENGZHI_SUCESS = 2;
	private static final int MSG_REQUEST_ZENGZHI_FAILED = 3;
	// UI handler
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_ZENGZHI_SUCESS:
				handleRequestDataSucessful();
				break;

			// Carries the server's own message in obj and shows it.
			case 6001:
				mZengZhiBookBt.setEnabled(true);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case MSG_REQUEST_ZENGZHI_FAILED:
			// Covers the failed code, 9000 and any unknown code: re-enables the button and shows a
			// generic retry toast.
			default:
				mZengZhiBookBt.setEnabled(true);
				Toast.makeText(getApplicationContext(), "请稍后再试!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread and touches no views; every outcome goes to mHandler as a message.
	 */
	private Runnable mRequestZengZhiTask = new Runnable() {
		@Override
		public void run() {
			try {
				Message m = new Message();// 消息类型对象
				String huaFeiResult = getData();
				JSONObject json = JSON.parseObject(huaFeiResult);
				// getBoolean returns a Boolean, so a reply without "success" unboxes null and
				// throws, which the last catch reports as 9000.
				boolean success = json.getBoolean("success");
				if (success) {
					m.what = MSG_REQUEST_ZENGZHI_SUCESS;
				} else {
					m.what = MSG_REQUEST_ZENGZHI_FAILED;
				}
				mHandler.sendMessage(m);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			} catch (HollyphoneException e) {
				// Status 6001 is forwarded with its message; any other status becomes the generic
				// code 9000.
				if(e.getStatusCode() == 6001){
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
		}
	};

	/**
	 * The text called price is the SMS body: the close parameters if the item is bought, else the
	 * open parameters. The title joins the action label, name and that text. Item 0 sends it by
	 * SMS, item 1 shares a text.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DIALOG_ZENGZHI_BOOK == id) {
			final String name = mZengZhiInfo.getProductsName();
			final String price = mZengZhiInfo.getIfBuy()?this.mZengZhiInfo.getCloseParamters():this.mZengZhiInfo.getOpenParamters();
			String action = ""+(mZengZhiInfo.getIfBuy()?getText(R.string.zengzhi_yewu_unbook):getText(R.string.zengzhi_yewu_book))+name+price;
			dialog = new AlertDialog.Builder(this).setTitle(action).setItems(R.array.sms_dialog_array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							handleActionSmsNotify(price);
							break;
						case 1:
							// The template must split on '#' into at least three pieces; "A#B#C"
							// becomes A + name + B + price + C.
							String[] data = getString(R.string.smsZengZhiPro).split("#");
							StringBuilder sb = new StringBuilder(data[0]);
							sb.append(name);
							sb.append(data[1]);
							sb.append(price);
							sb.append(data[2]);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							// Uri.decode turns any percent escapes in the template or values into
							// plain characters before sharing.
							intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(sb.toString()));
							intent.setType("text/plain");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;
						default:
							break;
					}
				}
			}).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * <p><code>handleActionSmsNotify</code></p>
	 * @param price
	 * @return void
	 */
	private void handleActionSmsNotify(String price) {
		// Sends to a fixed address; text over 70 characters is split by divideMessage and sent
		// part by part.
		SmsManager smsManager = SmsManager.getDefault();
		String address = "10010";
		
		if(price.length() > 70){
			List<String> divideContents = smsManager.divideMessage(price);
			for (String text : divideContents) {
				smsManager.sendTextMessage(address, null, text, null, null);
			}
		} else 
			smsManager.sendTextMessage(address, null, price, null, null);
		// The sends pass null PendingIntents, so the toast and disabled button follow the call,
		// not a confirmed delivery.
		mZengZhiBookBt.setEnabled(false);
		Toast.makeText(getApplicationContext(), String.format(getString(R.string.zengzhi_book_sucess), this.mZengZhiInfo.getProductsName()), Toast.LENGTH_LONG).show();
	}
	/**
	 * Open way "1" shows the SMS-related success text; any other value shows the success text
	 * formatted with the item name.
	 */
	private void handleRequestDataSucessful(){
		mZengZhiBookBt.setEnabled(false);
		String msg = null;
		if ("1".equals(mZengZhiInfo.getOpenWay())) {
			msg = getString(R.string.zengzhi_book_sucess_sms);
		} else {
			msg = String.format(getString(R.string.zengzhi_book_sucess), this.mZengZhiInfo.getProductsName());
		}
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Sends the stored "UserNo" (empty if absent) and the product id as a GET to the purchase path
	 * and returns the raw reply; exceptions go to the worker's catches.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String serverUrl = Hollyphone.getSERVER() + "vasInfo/interfaceBuy";
		HollyphoneParameters params = new HollyphoneParameters();
		SharedPreferences login = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		String userMobile = login.getString("UserNo", "");
		params.add("user_mobile", userMobile);
		params.add("spProductid", mZengZhiInfo.getSpProductid());
		String rlt = Hollyphone.getInstance().request(this, serverUrl, params, "GET", null);
		
		return rlt;
	}

	/**
	 * Reads the outer mSnapShotUris and has its own loader sized to the snapshot dimensions,
	 * separate from the icon loader.
	 */
	public class GalleryAdapter extends BaseAdapter {
		Context mContext;
		int resizeWidth;
		int resizeHeight;
		private ImageWorkLoader imageWorker;

		public GalleryAdapter(Context context) {
			mContext = context;
			resizeWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.zengzhi_snapshot_width);
			resizeHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.zengzhi_snapshot_height);
			imageWorker = new ImageResizLoader(context, resizeWidth, resizeHeight);
		}

		public int getCount() {
			return mSnapShotUris.length;
		}

		/**
		 * Items are found only by position, so getItem and getItemId return fixed values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0l;
		}

		/**
		 * Reuses convertView through the ViewHolder in its tag; the inflated layout's first child
		 * must be an ImageView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				ViewGroup main = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.zengzhi_snapshot, null);
				holder = new ViewHolder();
				holder.img = (ImageView) main.getChildAt(0);
				convertView = main;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards the array index; a null slot is still passed to the loader.
			if(position < mSnapShotUris.length)
				imageWorker.loadImage(mSnapShotUris[position], holder.img);
			return convertView;
		}

		void setExitTasksEarly(boolean exitTasksEarly) {
			imageWorker.setExitTasksEarly(exitTasksEarly);
		}
	}

	/**
	 * Cached in a row's tag so a reused row skips getChildAt.
	 */
	static class ViewHolder {

		ImageView img;
		LinearLayout main;
	};
}
