/*
 * Loads bitmaps from URLs with an in-memory cache of soft references, keyed by a name built from
 * the URL. asyncLoadImage returns a cached bitmap at once. On a miss it returns null and starts a
 * download thread, which caches the result and passes it back through a Handler, so
 * LoadFinishCallBack runs on the caller's thread.
 */
package com.privivio.juba.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载图片工具类,使用缓存提高效率.</br> 在加载图片完成后,提供回调机制.</br>
 * 如果缓存中已经存在,直接返回.</br> 用法:</br> AsyncImageLoader imagework = new
 * AsyncImageLoader();</br> Bitmap bmp = imagework.asyncLoadImage(imageView,
 * imageURL, new AsyncImageLoader.LoadFinishCallBack() {
 * </br> @Override
 * </br> public void loadFinish(ImageView imageView, Bitmap bitmap) {
 * </br> imageView.setImageBitmap(bitmap);
 * </br>} });
 * </br> if (bmp != null) { imageView.setImageBitmap(bmp); }
 * </br>
 * 
 */
public class AsyncImageLoader {

	Bitmap bitmap = null;
	// 下载线程写入,主线程读取
	ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	BitmapFactory.Options opts = new BitmapFactory.Options();

	public AsyncImageLoader() {
		// BitmapFactory treats an inSampleSize below 1 as 1, so images decode at full size.
		opts.inSampleSize = 0;
	}

	/**
	 * 异步下载iamgeview图像
	 * @param imageView 
	 * @param imageURL 图片路径
	 * @param loadFinishCallBack 图片下载完毕回调事件
	 * @return 首先从内存缓存中找，如果找到直接返回bitmap，没找到执行异步下载。
	 * 在下载完毕后执行回调函数
	 */
	public Bitmap asyncLoadImage(final ImageView imageView,final String imageURL, final LoadFinishCallBack loadFinishCallBack) {
		Bitmap bitmap = null;
		final String bitmapName = toTransverseLine(imageURL.substring(imageURL.indexOf("//") + 2,imageURL.length()));//去掉"http://",然后将":" "/" "."冒号斜杠和点 换成下划线
		
		if (imageCache.containsKey(bitmapName)) {
			SoftReference<Bitmap> softReference = imageCache.get(bitmapName);
			bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;//首先从内存缓存中找，如果找到，返回
			}
		}

		// The Handler binds to the calling thread's Looper, so this method must be called from a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				loadFinishCallBack.loadFinish(imageView, (Bitmap) message.obj);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(new URL(imageURL).openConnection().getInputStream(), null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A failed download stores a reference to null, which later reads as a miss and
				// triggers a fresh download; the callback still receives the null.
				imageCache.put(bitmapName, new SoftReference<Bitmap>(bitmap));
				Message message = new Message();
				message.obj = bitmap;
				handler.sendMessage(message);
			};
		}.start();
		// Always null here; the image arrives only through the callback.
		return bitmap;
	}

	public interface LoadFinishCallBack {
		public void loadFinish(ImageView imageView, Bitmap bitmap);
	}
	
	/**
	 * 将url中的".",":","/",替换为下划线
	 * @param url 
	 * @return
	 */
	private String toTransverseLine(String url) {
		String name = url.replaceAll("/", "_");
		name = name.replaceAll("\\.", "_");
		name = name.replaceAll("\\:", "_");
		return name;
	}
}
