/*
 * Shows a grid of twelve tappable category rows and opens MediaClassifyContentActivity for
 * whichever row is tapped. The only value passed along is the int extra "contentId", taken from
 * the constants below. onCreate builds the view and wires one listener class to every row. The
 * click handler maps the tapped view's id to its constant. The onResume and onPause overrides
 * report the screen to the umeng analytics agent.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

public class MediaClassifyActivity extends Activity{
	private LinearLayout jichuchangshiLayout;
	private LinearLayout shoujizifeiLayout;
	private LinearLayout shoujishangwangLayout;
	private LinearLayout shoujicaozuoLayout;
	private LinearLayout zengzhiyewuLayout;
	private LinearLayout guojiyewuLayout;
	private LinearLayout jifenfuwuLayout;
	private LinearLayout fuwuqudaoLayout;
	private LinearLayout wuxianshangwangkaLayout;
	private LinearLayout guhuayewuLayout;
	private LinearLayout kuandaiyewuLayout;
	private LinearLayout huiyuanfuwuLayout;
	
	/**
	 * Category codes sent as the "contentId" extra. MediaClassifyContentActivity.iniView switches
	 * on these same constants to choose its title and the parentId for its request, so adding a
	 * code means adding a case in both classes. Any value without a case there gives an empty
	 * title and an empty parentId.
	 */
	public static final int JICHUZHISHI = 1;
	public static final int SHOUJIZIFEI = 2;
	public static final int SHOUJISHANGWANG = 3;
	public static final int SHOUJICAOZUO = 4;
	public static final int ZENGZHIYEWU = 5;
	public static final int GUOJIYEWU = 6;
	public static final int JIFENFUWU = 7;
	public static final int FUWUQUDAO = 8;
	public static final int WUXIANSHANGWANGKA = 9;
	public static final int GUHUAYEWU = 16;
	public static final int KUANDAIYEWU = 17;
	public static final int HUIYUANFUWU = 18;
	
	/**
	 * The no-title feature is requested before setContentView because the platform rejects window
	 * feature requests once content has been set. initView runs after setContentView so that
	 * findViewById can find the rows.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_classify);
		
		initView();
	}
	
	/**
	 * Each cast assumes the matching id in R.layout.media_classify is a LinearLayout. A missing id
	 * returns null, and the setOnClickListener call below would then throw.
	 */
	private void initView(){
		jichuchangshiLayout = (LinearLayout)findViewById(R.id.layout_jichuchangshi);
		shoujizifeiLayout = (LinearLayout)findViewById(R.id.layout_shoujizifei);
		shoujishangwangLayout = (LinearLayout)findViewById(R.id.layout_shoujishangwang);
		shoujicaozuoLayout = (LinearLayout)findViewById(R.id.layout_shoujicaozuo);
		zengzhiyewuLayout = (LinearLayout)findViewById(R.id.layout_zengzhiyewu);
		guojiyewuLayout = (LinearLayout)findViewById(R.id.layout_guojiyewu);
		jifenfuwuLayout = (LinearLayout)findViewById(R.id.layout_jifenfuwu);
		fuwuqudaoLayout = (LinearLayout)findViewById(R.id.layout_fuwuqudao);
		wuxianshangwangkaLayout = (LinearLayout)findViewById(R.id.layout_wuxianshangwangka);
		guhuayewuLayout = (LinearLayout)findViewById(R.id.layout_guhuayewu);
		kuandaiyewuLayout = (LinearLayout)findViewById(R.id.layout_kuandaiyewu);
		huiyuanfuwuLayout = (LinearLayout)findViewById(R.id.layout_huiyuanfuwu);
		
		// Every row gets its own myClick instance. The instances hold no state, so which row was
		// tapped is decided only from the view id inside onClick.
		jichuchangshiLayout.setOnClickListener(new myClick());
		shoujizifeiLayout.setOnClickListener(new myClick());
		shoujishangwangLayout.setOnClickListener(new myClick());
		shoujicaozuoLayout.setOnClickListener(new myClick());
		zengzhiyewuLayout.setOnClickListener(new myClick());
		guojiyewuLayout.setOnClickListener(new myClick());
		jifenfuwuLayout.setOnClickListener(new myClick());
		fuwuqudaoLayout.setOnClickListener(new myClick());
		wuxianshangwangkaLayout.setOnClickListener(new myClick());
		guhuayewuLayout.setOnClickListener(new myClick());
		kuandaiyewuLayout.setOnClickListener(new myClick());
		huiyuanfuwuLayout.setOnClickListener(new myClick());
	}
	
	/**
	 * Turns a tapped row into a new MediaClassifyContentActivity launch. The only thing that
	 * differs between the cases is the category constant put under "contentId".
	 */
	private class myClick implements View.OnClickListener{
		public void onClick(View v) {
			// Ids that match no case do nothing, so a view wired to this listener by mistake
			// starts no activity.
			switch(v.getId())
			{
			case R.id.layout_jichuchangshi:
				Intent itIntent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				itIntent.putExtra("contentId", JICHUZHISHI);
			    startActivity(itIntent);
				break;
			case R.id.layout_shoujizifei:
				Intent it1Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it1Intent.putExtra("contentId", SHOUJIZIFEI);
			    startActivity(it1Intent);
				break;
			case R.id.layout_shoujishangwang:
				Intent it2Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it2Intent.putExtra("contentId", SHOUJISHANGWANG);
			    startActivity(it2Intent);
				break;
			case R.id.layout_shoujicaozuo:
				Intent it3Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it3Intent.putExtra("contentId", SHOUJICAOZUO);
			    startActivity(it3Intent);
				break;
			case R.id.layout_zengzhiyewu:
				Intent it4Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it4Intent.putExtra("contentId", ZENGZHIYEWU);
			    startActivity(it4Intent);
				break;
			case R.id.layout_guojiyewu:
				Intent it5Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it5Intent.putExtra("contentId", GUOJIYEWU);
			    startActivity(it5Intent);
				break;
			case R.id.layout_jifenfuwu:
				Intent it6Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it6Intent.putExtra("contentId", JIFENFUWU);
			    startActivity(it6Intent);
				break;
			case R.id.layout_fuwuqudao:
				Intent it7Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it7Intent.putExtra("contentId", FUWUQUDAO);
			    startActivity(it7Intent);
				break;	
			case R.id.layout_wuxianshangwangka:
				Intent it8Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it8Intent.putExtra("contentId", WUXIANSHANGWANGKA);
			    startActivity(it8Intent);
				break;
			case R.id.layout_guhuayewu:
				Intent it9Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it9Intent.putExtra("contentId", GUHUAYEWU);
			    startActivity(it9Intent);
				break;
			case R.id.layout_kuandaiyewu:
				Intent it10Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it10Intent.putExtra("contentId", KUANDAIYEWU);
			    startActivity(it10Intent);
				break;
			case R.id.layout_huiyuanfuwu:
				Intent it11Intent = new Intent(MediaClassifyActivity.this,MediaClassifyContentActivity.class);
				it11Intent.putExtra("contentId", HUIYUANFUWU);
			    startActivity(it11Intent);
				break;
			}
		}
		
	}  
	
	/**
	 * The analytics agent is told the screen is visible here and hidden in onPause. These calls
	 * are kept in pairs so that time on screen is counted.
	 */
	@Override
    protected void onResume() {
        super.onResume();  
        // 初始化umeng 统计后台
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Back closes this screen. The event is still passed to super, and finish has already been
     * called by then.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	switch(keyCode){  
    	case KeyEvent.KEYCODE_BACK:  
    		this.finish();
            break;  
    	}  
    	return super.onKeyDown(keyCode, event);  
    }  
}
