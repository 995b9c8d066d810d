/*
 * Shows one image full screen and lets the user zoom it with two buttons. The image comes from the
 * "url" extra: values starting with http go through the asynchronous loader, which uses its cache
 * first, and anything else is decoded from a local file. The progress bar is hidden once a picture
 * has been set. Both zoom buttons share the matrix, the running scale and the pivot point, and
 * each step is added on top of the matrix the view currently shows.
 */
package com.telbetia.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbetia.phone.common.MulitPointTouchListener;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.util.ImgCache.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 显示图片详情的界面
 */
public class ImageActivity extends Activity implements View.OnTouchListener  {

	private Button imgbtnback;
	private Button imgbtnmore;
	private ImageView img;
	private ProgressBar imgloading;
	/**
	 * Shared by both zoom buttons; each press reloads it from the view's current image matrix
	 * before adding one scale step.
	 */
	Matrix matrix = new Matrix();
	private Button zoom_in;
	private Button zoom_out;
	/**
	 * Running product of the zoom steps, used only to bound zooming: from 1.0, zoom-in gives 1.2,
	 * 1.44, 1.728 and then 2.0736, after which its test fails; zoom-out stops once the value
	 * reaches 1 or below.
	 */
	private float xScale = 1.0f;
	/**
	 * Pivot for scaling, refilled by setMid before each step; it keeps its previous value, at
	 * first (0,0), if the view has no drawable.
	 */
	private PointF mid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_image);
        	String imgurl=getIntent().getStringExtra("url");
        	
		((TextView) findViewById(R.id.title)).setText(R.string.nulltitle);
        img = (ImageView) findViewById(R.id.cropimage_iv);
        zoom_in = (Button) findViewById(R.id.cropimage_zoomin);
        zoom_out = (Button) findViewById(R.id.cropimage_zoomout);
        imgloading = (ProgressBar) findViewById(R.id.imgdetail_imgloading);

		img.setVisibility(View.VISIBLE);
		// A missing "url" extra is not handled here, so the extra is required; only the http
		// prefix separates a download from a local path.
		if(imgurl.startsWith("http")){
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// A cached drawable comes back at once; otherwise the callback sets the image later,
			// and a null drawable leaves the spinner showing.
			Drawable cachedImage = asyncImageLoader.loadDrawable(imgurl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (img != null && imageDrawable != null) {
										img.setImageDrawable(imageDrawable);
										imgloading.setVisibility(View.GONE);
									}
								}
							});
			if (cachedImage != null) {
				img.setImageDrawable(cachedImage);
				imgloading.setVisibility(View.GONE);
			}
		}else{
			Bitmap bitmap = null;
			// File.length() is 0 for a missing or empty file, so neither branch below loads and
			// the spinner stays; a 2 MiB file is loaded with 4, a 500 KiB file with 1.
			File mFile = new File(imgurl);
			// 大于1M的本地图片按缩小比例加载
			if(mFile.length()>1024*1024){
				bitmap=Util.loadLocImg(imgurl,4);
			}else if(0<mFile.length()&&mFile.length()<=1024*1024){
				bitmap=Util.loadLocImg(imgurl,1);
			}
			if (bitmap != null) {
				img.setImageBitmap(bitmap);
				imgloading.setVisibility(View.GONE);
			}
		}
		// Touch gestures on the picture go to this listener, not to the activity's own onTouch.
		img.setOnTouchListener(new MulitPointTouchListener());
		// 更多设置
		imgbtnmore=(Button)findViewById(R.id.title_btn2);
		
		mid = new PointF();
        zoom_in.setOnClickListener(new Button.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Zoom-in scales by 1.2 about the drawable centre; switching to MATRIX makes the
              // view use the matrix passed to setImageMatrix.
              if(xScale < 2) {
                  xScale*=1.2f;
                  img.setScaleType(ImageView.ScaleType.MATRIX);
                  matrix.set(img.getImageMatrix());
                  setMid();
                  matrix.postScale(1.2f, 1.2f, mid.x, mid.y);
                  img.setImageMatrix(matrix);
                  img.invalidate();
              }
          }
      });

  // 缩小
  zoom_out.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
              if(xScale > 1) {
                  // 0.83 is close to but not exactly 1/1.2, so one zoom-in followed by one
                  // zoom-out leaves the picture at 0.996 of its size and xScale just under 1.
                  xScale*=0.83f;
                  img.setScaleType(ImageView.ScaleType.MATRIX);
                  matrix.set(img.getImageMatrix());
                  setMid();
                  matrix.postScale(0.83f,0.83f,mid.x,mid.y);
                  img.setImageMatrix(matrix);
                  img.invalidate();
              }
          }
      });
    }
    /**
     * 友盟统计
     * */
    @Override
    protected void onResume() {
    super.onResume();
       MobclickAgent.onResume(this);
    }
    /**
     * 友盟统计
     * */
    @Override
    public void onPause() {
    super.onPause();
       MobclickAgent.onPause(this);
   }
  /**
   * Takes the centre of the drawable's bounds, e.g. (200,150) for a 400x300 image, and postScale
   * then uses that point as the pivot in view space.
   */
  private void setMid() {
        Drawable drawable = img.getDrawable();
        if (drawable == null) {
            return;
        }
        mid.x = drawable.getBounds().centerX();
        mid.y = drawable.getBounds().centerY();

    }

    /**
     * Returns false so no event is consumed; the activity is never registered as a listener in
     * onCreate.
     */
    @Override
  public boolean onTouch(View view, MotionEvent event) {
	return false;
  }
}
