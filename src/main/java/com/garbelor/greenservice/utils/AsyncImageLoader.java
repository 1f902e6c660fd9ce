/*
 * Loads images by URL through three tiers: an in-memory LRU keyed by the URL's hash, a file with
 * the same hashed name in the external cache directory, and a network download on a worker thread.
 * loadDrawable returns a drawable at once on a memory or disk hit. Otherwise it returns null and
 * later delivers the result through ImageCallback on the caller's thread. Downloads go through
 * loadImageFromUrl and saveGifBitmap, which writes the body to disk with copyStream. It decodes
 * from that file only when the byte count matches Content-Length. The cache belongs to each
 * instance and is emptied by clearCache.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import androidx.collection.LruCache;

import com.mato.sdk.proxy.Proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class AsyncImageLoader {
	
	/**
	 * sizeOf measures values in KB, so the capacity set below is also in KB.
	 */
	private LruCache<String,Drawable> imageCache;
	
	private static final int BUFFER_SIZE = 1024 * 4;
	
	public AsyncImageLoader(){
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// One eighth of the heap limit in KB; for example a 256 MB limit gives 262144 KB and a
		// cache of 32768 KB.
		int cacheSize = maxMemory / 8;
		imageCache = new LruCache<String,Drawable>(cacheSize){
			 @Override  
	            protected int sizeOf(String key, Drawable drawable) {  
				 	// Every cached value must be a BitmapDrawable, or this cast fails when the
				 	// cache measures the entry.
				 	BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
				 	Bitmap bitMap = bitmapDrawable.getBitmap();
		            if(bitMap != null && !bitMap.isRecycled()) { 
		            	// An entry's size is the bitmap's byte count in KB. A missing or recycled bitmap
		            	// counts as 0.
		            	return bitMap.getRowBytes() * bitMap.getHeight() / 1024;
		            }
		            return 0;
			 }  
		};
	}
		
	
	/**
	 * Returns the drawable on a memory hit, or when the hashed file exists on mounted external
	 * storage; a disk hit is decoded but not added to the memory cache. Otherwise it starts a
	 * download and returns null. The callback later receives the drawable, which may be null,
	 * together with the hashed key rather than the original URL.
	 */
	public Drawable loadDrawable(final String imageUrl,final Context context,final boolean isSaveIcon, final ImageCallback callback){
		
		final String md5Url = HashUtil.hash(imageUrl);
		if(imageCache.get(md5Url) != null){
				return imageCache.get(md5Url);
		}else{
    		//检查SD卡里是否有此文件
    		if(StorageUtils.isExternalStorageMounted(context)){
    			File file = new File(HctConstants.DEFAULT_ROOT_PATH + "/hct/gree/repair_service/cache/" + md5Url);
    			if(file.exists()){
    				BitmapSampler bitmapUtil = new BitmapSampler();
    				Bitmap bitmap = bitmapUtil.decodeBitmap(file.getAbsolutePath());
    				BitmapDrawable bd = new BitmapDrawable(bitmap);
    				return bd;
    			}
    		}
		}
		// The Handler is created on the calling thread, so loadDrawable must run on a thread with
		// a Looper, and imageLoaded then runs on that same thread.
		final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                callback.imageLoaded((Drawable) msg.obj,  md5Url);
            }
        };
		
		 if(imageCache.get(md5Url) == null){
           new Thread(){
               @Override
               public void run() {
                   Drawable drawable = loadImageFromUrl(imageUrl,md5Url,context,isSaveIcon);
                   //先放到内存中
                   if(md5Url != null && drawable != null){
                   	// Only non-null drawables enter the cache, so a failed download is tried again
                   	// on the next call for that URL.
                   	imageCache.put(md5Url, drawable);
                   }
                   // obtainMessage with what 0 carries the drawable, or null on failure, back to
                   // the handler.
                   handler.sendMessage(handler.obtainMessage(0, drawable));
               }
           }.start(); 
        }
		return null;
	}
	
	public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

	/**
	 * This overload derives the file name from the URL hash, the same name that loadDrawable uses
	 * for its disk lookup.
	 */
	protected Drawable loadImageFromUrl(String imageUrl,Context context,boolean isSaveIcon){
		return loadImageFromUrl(imageUrl,HashUtil.hash(imageUrl),context,isSaveIcon);
	}
	
	protected Drawable loadImageFromUrl(String imageUrl,String savePhotoName,Context context,boolean isSaveIcon) {
	    	Drawable drawable = null;
	        try {
	        	// The literal text "null" and an empty URL are both treated as no image and yield
	        	// null without any request.
	        	if(imageUrl.equals("null")){
	        		return drawable;
	            }
	        	if(imageUrl.equals("")){
	        		return drawable;
	        	}
	        	
	        	
	        	HttpURLConnection httpcon = null;
	        	
	        	// When the proxy SDK reports an address, the connection goes through it as an HTTP
	        	// proxy; otherwise a direct connection is opened.
	        	if(Proxy.getAddress() != null){
					URL url = new URL(imageUrl);
					String host = Proxy.getAddress().getHost();
					int port = Proxy.getAddress().getPort();
				    java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port));
				    httpcon = (HttpURLConnection) url.openConnection(p);
				}else{
					URL url = new URL(imageUrl);
					httpcon = (HttpURLConnection)url.openConnection();
				}
	        	
	        	httpcon.setRequestProperty("User-Agent", "NetFox");
	 	        // Identity encoding keeps the body uncompressed, so the bytes read can match the
	 	        // length the server reports, which copyStream checks.
	 	        httpcon.setRequestProperty("Accept-Encoding", "identity");
	 	        // Only the connect phase gets a 30 s limit; no read timeout is set here.
	 	        httpcon.setConnectTimeout(30000);
	 	        httpcon.connect();

	 	        drawable = saveGifBitmap(savePhotoName, context, isSaveIcon, httpcon);
	            
	        } catch (Exception e) {
	            //如果下载图片失败，看看存储卡里是否有此文件，有就需要删除，下次重新下载
	        	File iconFile = new File(HctConstants.DEFAULT_ROOT_PATH + "/hct/gree/repair_service/cache/" + savePhotoName);
				if(iconFile.exists()){
					iconFile.delete();
				}
				e.printStackTrace();
	        }
	        return drawable;
	    }
	     
	 /**
	  * Copies in to out and returns true only when the bytes copied equal httpContentLength. A
	  * server that sends no length reports -1, which never matches. For example, Content-Length
	  * 5000 with 5000 bytes read gives true, and with 4096 bytes read gives false.
	  */
	 public static boolean copyStream(int httpContentLength,InputStream in, OutputStream out) throws IOException { 
		 
		byte[] buf = new byte[1024]; 
		int len = 0; 
		int tmp = 0;
		boolean bComplete = false;
		BufferedInputStream bin = new BufferedInputStream(in); 
		BufferedOutputStream bout = new BufferedOutputStream(out); 
		 
		while((len = bin.read(buf)) > 0)
		{
			tmp += len;
			bout.write(buf, 0, len);
		}
		 
		//检验下载文件是否完整
		if(tmp == httpContentLength){
			bComplete = true;
		}else{
			bComplete = false;
		}
		// The buffered wrapper is flushed first so that its pending bytes reach out before the
		// streams are closed.
		bout.flush();
		out.flush();
		bin.close(); 
		in.close(); 
		bout.close(); 
		out.close(); 

		return bComplete; 

	} 
	
	 
	/**
	 * Returns a drawable only when isSaveIcon is set, bytes are available, external storage is
	 * mounted and the file was written in full; every other case returns null. An incomplete file
	 * is deleted so that a later loadDrawable call does not decode it from disk.
	 */
	private Drawable saveGifBitmap(String savePhotoName,Context context,boolean isSaveIcon,HttpURLConnection httpcon)
			throws Exception{
		Drawable drawable = null;
		
		 boolean bComplete = false;
		 InputStream is = httpcon.getInputStream();

		// available() counts only bytes readable without blocking, so a body not yet buffered also
		// skips saving.
		if(is.available() > 0 && isSaveIcon){
			 //先判断是否有SD卡
	        if(StorageUtils.isExternalStorageMounted(context)){
	        	//存储目录不存在，就创建一个目录
		        try {
					// A failure to create the directory is only logged; opening the
					// FileOutputStream below then throws, and loadImageFromUrl catches that.
					StorageUtils.createExternalDir("/hct/gree/repair_service/cache/");
				} catch (Exception e) {
					e.printStackTrace();
				}
		        File file = new File(HctConstants.DEFAULT_ROOT_PATH + "/hct/gree/repair_service/cache/" + savePhotoName);
		        bComplete = copyStream(httpcon.getContentLength(), is, new FileOutputStream(file));
		        
		        if(bComplete == true){
		        	BitmapSampler bitmapUtil = new BitmapSampler();
					Bitmap bitmap = bitmapUtil.decodeBitmap(file.getAbsolutePath());
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					return bd;
		        }else if(bComplete == false){
		        	if(file.exists()){
		        		file.delete();
		        	}
		        }
	        }
		}
		
		return drawable;
	}

	/**
	 * Decodes the response straight into a drawable. When isSaveIcon is set and storage is
	 * mounted, it also writes the bitmap as PNG to the hashed cache file. The drawable is returned
	 * whether or not it was saved.
	 */
	private Drawable savePngBitmap(String savePhotoName,Context context,boolean isSaveIcon,HttpURLConnection httpcon)
			throws IOException, FileNotFoundException {
		Drawable drawable;
		//保存成bitmap
		drawable = Drawable.createFromStream(httpcon.getInputStream(),"src");
		 if(drawable != null && isSaveIcon){
			 //先判断是否有SD卡
	        if(StorageUtils.isExternalStorageMounted(context)){
	        	//存储目录不存在，就创建一个目录
		        try {
					StorageUtils.createExternalDir("/hct/gree/repair_service/cache/");
				} catch (Exception e) {
					e.printStackTrace();
				}
		        File iconFile = null;
		        
		        iconFile = new File(HctConstants.DEFAULT_ROOT_PATH + "/hct/gree/repair_service/cache/" + savePhotoName);

		        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		        Bitmap bitMap = bitmapDrawable.getBitmap();
		        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(iconFile));
		        // PNG is lossless, so the quality value 100 has no effect on the output.
		        bitMap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		        stream.flush();
		        stream.close();
		        
		        
		        
	        }
		}
		return drawable;
	}
    
   /**
    * Reads the stream to its end in 4 KB chunks and returns every byte; the stream is not closed
    * here.
    */
   private byte[] getByte(InputStream is) throws Exception
    {
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	     byte[] data = new byte[BUFFER_SIZE];
	     int count = -1;
	     while ((count = is.read(data, 0, BUFFER_SIZE)) != -1)
	          outStream.write(data, 0, count);

	     data = null;
	     return outStream.toByteArray();

    } 
   
   /**
    * Evicts every entry when the cache holds any, and keeps the cache object itself for reuse.
    */
   public void clearCache(){
	   if(imageCache != null && imageCache.size() != 0){
	    	if(imageCache.size() > 0){
	    		   imageCache.evictAll();
	    	}
	   }
   }
}
