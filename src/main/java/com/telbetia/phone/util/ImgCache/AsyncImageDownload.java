/*
 * Loads a bitmap for a URL, answering from a soft-reference map when it still holds one. On a
 * miss, a new thread saves the image with Util.SaveImg, decodes it, caches it and hands it to a
 * Handler that calls the callback on the thread that called loadBitmap.
 */
package com.telbetia.phone.util.ImgCache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.telbetia.phone.common.Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 功能：异步图片加载
 * 特点：图片缓存、线程
 * 存储：HashMap保存内存、SD卡保存
 */
public class AsyncImageDownload {

	// 软引用缓存
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	// 图片保存后的路径
	private String imagePath;
	
	
	public AsyncImageDownload() {
		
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
		// A key whose bitmap has been collected falls through and starts a new download.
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
			// Runs on the calling thread's looper; the bitmap is null if saving or decoding threw.
			public void handleMessage(Message msg) {
				imageCallback.imageLoaded((Bitmap)msg.obj, imageUrl);
			}
		};
		
		// 建立线程执行耗时动作下载图片
		new Thread(){
			
			public void run() {
				//下载图片 
				Bitmap bitmap = null;
				try {
					// sd卡上面保存图片
					String path = Util.SaveImg(imageUrl);
					imagePath = path;
					// When SaveImg returns the URL unchanged, the bitmap comes from
					// getBitmapArray; otherwise the saved file is read with loadThumbnail.
					if(path.equals(imageUrl)){
						bitmap = Util.getBitmapArray(imageUrl);
					}else {
						bitmap = Util.loadThumbnail(path,5);
					} 
				} catch (Exception e) {
				}
				// 以软引用方式缓存到内存
				synchronized (imageCache) {
					// A failed load stores a reference to null, which the lookup above treats as a
					// miss.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}

				// 触发消息事件，更新UI
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
			
		}.start();
		// Null means the result will arrive later through imageLoaded.
		return null;
	}
	
	/**
	 * 加载到主线程调用回调
	 */
	public interface ImageCallback{
		void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
