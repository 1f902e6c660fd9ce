/*
 * Loads remote images as Drawables with two cache levels: an in-memory LruCache, and files under a
 * cache folder on external storage. Both are keyed by a hash of the URL. loadImage returns a
 * cached Drawable at once. Otherwise it starts a thread running fetchImage, which connects
 * directly or through the address Proxy reports and passes the connection to downloadToCache. The
 * result is put in the memory cache and delivered through ImageCallback on the thread that called
 * loadImage.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import com.mato.sdk.proxy.Proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;

public class ImageLoader {
	/**
	 * 类对象属性成员
	 */
	private LruCache<String, Drawable> bitmapCache;


	/**
	 * 类构造函数
	 */
	public ImageLoader(){
		// Sizes are in KB: maxMemory bytes / 1024, and the cache gets one eighth. A 256 MB heap
		// gives a 32768 KB cache, so sizeOf must also report KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable drawable) {
				return drawableSize(key, drawable);
			}

			protected int drawableSize(String key, Drawable drawable){
				// Only BitmapDrawable values can be stored, because of this cast.
				Bitmap bitmap = ((BitmapDrawable)(drawable)).getBitmap();
				if ( bitmap == null || bitmap.isRecycled())
					return 0;

				// Example: a 256x256 ARGB_8888 bitmap has 1024 row bytes, giving 1024 * 256 / 1024
				// = 256 KB. A missing or recycled bitmap counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}

		};

	}

	/**
	 *图片异步加载通知接口
	 */
	public interface ImageCallback{
		public void onImageLoaded(Drawable drawable, String url);
	}


	private Drawable downloadToCache(String filename, Context context,boolean saveToCache,HttpURLConnection connection) {
		try{
			InputStream input = connection.getInputStream();
			// An unknown length (-1) or a zero length skips saving and yields null.
			if(connection.getContentLength() > 0){
				// With saveToCache false or storage unmounted, nothing is decoded and null is
				// returned. A download is only usable once it has been written to disk.
				if (saveToCache && StorageUtils.isExternalStorageMounted(context)) {
						try {
							StorageUtils.createExternalDir("/hct/gree/repair_service/cache/");
						} catch (Exception e) {
							e.printStackTrace();
						}
						File file = new File(StorageState.EXTERNAL_STORAGE_ROOT+"/hct/gree/repair_service/cache/"+ filename);
						// copyStream returns true only when the bytes read equal Content-Length,
						// which catches truncated downloads.
						boolean copied = copyStream(connection.getContentLength(), input, new FileOutputStream(file));
						if(copied){
							// The saved file is decoded downsampled to about 65536 pixels, not at
							// full size.
							Bitmap bitmap = new BitmapSampler().decodeBitmap(file.getAbsolutePath());
							return new BitmapDrawable(bitmap);
						}
						else if(!copied && file.exists()){
							file.delete();
						}
				}
			}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		
		return null;
	}
	
	// 复制完成且字节数与totalSize一致时返回true
	public static boolean copyStream(int totalSize, InputStream inputStream, OutputStream outputStream) {
		boolean result = false;
		BufferedInputStream in ;
		try {
			in = new BufferedInputStream(inputStream);
			BufferedOutputStream out = new BufferedOutputStream(outputStream);
			byte[] buffer = new byte[1024];
			int len , downloadSize = 0;
			while( (len = in.read(buffer)) > 0){
				downloadSize += len;
				out.write(buffer,0,len);
			}
			// Example: Content-Length 20480 and 20480 bytes read gives true. Any shortfall or
			// excess gives false, but the bytes are still written.
			if(totalSize == downloadSize){
				result = true;
			}
			out.flush();
			outputStream.flush();
			in.close();
			inputStream.close();
			out.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 * 异步加载图片方法
	 * @param imageUrl 图片下载地址
	 * @param imageCallback 由页面实现的图片异步下载回调函数
	 */
	public Drawable loadImage(final String imageUrl, final Context ctx, final boolean saveToCache, final ImageCallback imageCallback) {
        // The hash is both the memory key and the disk file name. It is also what the callback
        // receives as url, not the original address.
        final String bitmapKey = HashUtil.hash(imageUrl);
		if( bitmapCache.get(bitmapKey) != null ){
			return bitmapCache.get(bitmapKey);
		}
		else{  //从磁盘查找是否有保存过的缓存图片
			// A disk hit returns a fresh decode without filling the memory cache, so the file is
			// decoded again on every call.
			if(StorageUtils.isExternalStorageMounted(ctx)){
				File file = new File(StorageState.EXTERNAL_STORAGE_ROOT+"/hct/gree/repair_service/cache/" + bitmapKey);
				if(file.exists()){
					Bitmap bitmap = new BitmapSampler().decodeBitmap(file.getAbsolutePath());
					return new BitmapDrawable(bitmap);
				}
			}
		}

		// Handler() binds to the calling thread's Looper, so loadImage must be called on a thread
		// that has one. The callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.onImageLoaded((Drawable)message.obj, bitmapKey);
			}
		};
		if(bitmapCache.get(bitmapKey) == null){
			//启动一个线程，执行图片下载
			new Thread(){
				@Override
				public void run() {
					Drawable bitmap = fetchImage(imageUrl,bitmapKey,ctx,saveToCache);
					// Failed downloads are not cached, so a later call retries. The callback still
					// fires, with null.
					if(bitmapKey != null && bitmap != null){
						bitmapCache.put(bitmapKey, bitmap);
					}
					Message message_handler = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message_handler);
				}
			}.start();
		}

		// null means loading has started and the Drawable will arrive through the callback.
		return null;
	}

	/**
	 * 根据URL从服务器端获取网络图片
	 */
	protected Drawable fetchImage(String imageUrl,String bitmapKey, Context context,boolean saveToCache) {
	    try{
			// The literal text "null" is treated like an empty URL.
			if(imageUrl.equals("null") || imageUrl.equals("") ){
				return null;
			}
            HttpURLConnection connection;
            // When Proxy.getAddress() returns an address, the request goes through it as an HTTP
            // proxy.
            if(Proxy.getAddress() != null){
                //建立代理
                URL url = new URL(imageUrl);
                String host = Proxy.getAddress().getHost();
                int port = Proxy.getAddress().getPort();
                SocketAddress addr = new InetSocketAddress(host, port);
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
                connection = (HttpURLConnection)url.openConnection(proxy);
            }
            else{
                connection = (HttpURLConnection)(new URL(imageUrl)).openConnection();
            }
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent","NetFox");
            // identity asks for an uncompressed body, so Content-Length matches the bytes read and
            // copyStream's size check can pass.
            connection.setRequestProperty("Accept-Encoding","identity");
            connection.setConnectTimeout(30 * 1000);
            connection.connect();

            return downloadToCache(bitmapKey,context,saveToCache,connection);

	    }catch(Exception e){
	    	// Any exception removes a file already stored under this hash, so a partial image is
	    	// not read later as a complete one.
	    	File file = new File(StorageState.EXTERNAL_STORAGE_ROOT+"/hct/gree/repair_service/cache/" + bitmapKey);
			if(file.exists()){
				file.delete();
			}
			e.printStackTrace();
	    }

	    return null;
	}


}
