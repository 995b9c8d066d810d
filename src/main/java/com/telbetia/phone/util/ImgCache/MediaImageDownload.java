/*
 * Same soft-reference caching and thread-plus-Handler delivery as the URL loader, but a saved file
 * is decoded at half size by getSDCardImg. Two static helpers decode local files: one with reduced
 * memory options, one scaled to a fixed-width thumbnail. The caller gets a bitmap at once only on
 * a cache hit, and otherwise gets null and waits for imageLoaded.
 */
package com.telbetia.phone.util.ImgCache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;

import com.telbetia.phone.common.Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 功能：异步图片加载
 * 特点：图片缓存、线程
 * 存储：HashMap软引用保存内存、SD卡保存
 */
public class MediaImageDownload {

	// 软引用缓存
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	// 图片保存后的路径
	private String imagePath;
	
	
	public MediaImageDownload() {
		
		// 初始化变量
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		imagePath = "";
	}
	
	/**
	 * 下载图片或者加载本地
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback){
		// 内存缓存中判断是否存在图片
		synchronized (imageCache) {
		// A collected bitmap counts as a miss and triggers a new download.
		if(imageCache.containsKey(imageUrl)){
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if(bitmap != null){
				return bitmap;
			}
		}
		}
		
		// 建立消息事件机制，当主线程执行到handlemessage事件时更新UI
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// The bitmap is null if saving or decoding threw in the worker.
				imageCallback.imageLoaded((Bitmap)msg.obj, imageUrl);
			}
		};
		
		// 建立线程执行耗时动作下载图片
		new Thread(){
			
			public void run() {
				//下载图片 ,SD卡保存
				Bitmap bitmap = null;
				try {
					// 从imageUrl路径读取文件保存到sd卡
					String path = Util.SaveImg(imageUrl);
					imagePath = path;
					if(path.equals(imageUrl)){
						bitmap = Util.getBitmapArray(imageUrl);
					}else {
						// Files saved under a new path are decoded at reduced size rather than
						// full resolution.
						bitmap = getSDCardImg(path); 
					}
				} catch (Exception e) {
				}
				
				//考虑内存不足清除无用对象
				synchronized (imageCache) { imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); }
				
				// 触发消息事件，更新UI
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
			
		}.start();
		// Null means the result will arrive later through the callback.
		return null;
	}
	
	/**
	 * 读取SD卡上面图片
	 * @param path
	 * @return
	 */
	public static Bitmap getSDCardImg(String path){
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, dropping alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// A sample size of 2 halves each side, so an 800x600 file decodes to 400x300, a quarter of
		// the pixels.
		opt.inSampleSize = 2; // 数值越大，图片压缩比率越大，Bitmap就越小
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path, opt);
	}
	
	/**
	 * 优化对图片结合ThumbnailUtils压缩到指定的尺寸宽度和高度
	 */
	public static Bitmap loadBitmapFromUrl(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path);
			// 获得原始bitmap 的宽高
			float b_w = bitmap.getWidth();
			float b_h = bitmap.getHeight();
			// Width over height, used to keep the aspect ratio at the fixed width below.
			float d = b_w / b_h;
			// 设置宽高到重新设置bitmap宽高
			float bit_w = 150;
			// For a 600x400 source, d is 1.5, so the height is round(150 / 1.5) = 100.
			float bit_h = (float) Math.round((bit_w / d));		
			// extractThumbnail scales and center-crops to the computed size, here 150x100.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) bit_w, (int) bit_h);
		} catch (Exception ex) {

		}
		// If decodeFile returns null, getWidth throws, the catch ignores it and null is returned.
		return bitmap;
	}
	
	
	/**
	 * 加载到主线程调用回调
	 */
	public interface ImageCallback{
		/**
		 * Called on the thread that called loadBitmap, only for cache misses.
		 */
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
