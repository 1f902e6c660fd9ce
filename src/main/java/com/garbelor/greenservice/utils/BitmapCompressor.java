/*
 * Shrinks images for upload and caches them as JPEG files under a folder on external storage.
 * compressAndCacheImage runs decodeSampledBitmap and then compressForUpload on the result. Both of
 * those reduce the pixel size with the same integer-ratio rule against 720 wide or 1280 high, then
 * call compressToSizeLimit. So the quality-stepping loop runs twice before the final write.
 */
package com.garbelor.greenservice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapCompressor {


    /**
     * Steps JPEG quality down by 10 until the size in KB is at most 100 or quality 0 has been
     * tried. The first loop pass
     * repeats quality 100. Integer division lets up to 103423 bytes pass, since 103423 / 1024 =
     * 100.
     */
    public static Bitmap compressToSizeLimit(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This first encode at quality 100 decides whether the loop runs at all. A bitmap that
        // already encodes to 100 KB or less is decoded once and returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, /* no compression */100,  baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding the JPEG bytes back gives a bitmap with the same width and height. Only the
        // lossy detail changes, not the in-memory pixel size.
        return BitmapFactory.decodeStream(isBm, /* output */null,/* bounds */null);
    }


    //比例压缩到屏幕分辨率的图片
    public static Bitmap decodeSampledBitmap(String path){

        final BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds设为true，decodeFile仅解析它的边界大小;设为false.decodeFile解析整个对象
        options.inJustDecodeBounds = true;
        // The return value is ignored because this pass only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options); //此时返回bm为空
        options.inJustDecodeBounds = false;
        //缩放比
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Example: 3000x2000 gives 3000 / 720 = 4.17, truncated to 4. A 1000x800 image gives 1. A
        // square image matches neither branch and keeps sampleSize 1 at any size.
        if (width > height && width > 720) {
            //如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) ((float) options.outWidth / 720f);
        }else if(width < height && height > 1280){
            //如果高度高的话根据高度固定大小缩放
            sampleSize = (int) ((float) options.outHeight / 1280f);
        }

        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // 图片如果仍大于100K，继续压缩
        return compressToSizeLimit(bitmap);
    }

    /**
     * 上传前压缩图片
     */
    public static Bitmap compressForUpload(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division means 1049599 bytes counts as 1024 KB and is kept at quality 100. The
        // 50% re-encode starts at 1049600 bytes, which is 1025 KB.
        if (baos.toByteArray().length / 1024 > 1024) {
            // 大于1M时按50%质量重新压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息
        options.inJustDecodeBounds = true;
        // With bounds only, decodeStream returns null. The call is made just to read the
        // re-encoded JPEG's outWidth and outHeight.
        Bitmap compressedBitmap = BitmapFactory.decodeStream(isBm, /* output */null,/* bounds */options);
        options.inJustDecodeBounds = false;
        //缩放比
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        if (width > height && width > 720) {
            //如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) ((float) options.outWidth / 720f);
        }else if(width < height && height > 1280){
            //如果高度高的话根据高度固定大小缩放
            sampleSize = (int) ((float) options.outHeight / 1280f);
        }
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        //重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()),/* output */null,/* bounds */options);
        // 图片如果仍大于100K，继续压缩
        return compressToSizeLimit(bitmap);
    }

    public static String compressAndCacheImage(String path){

        // An empty string is the failure result for a blank path and for a missing source file.
        if(path == null || path.trim().length() == 0){
            return "";
        }

        File sourceFile = new File(path);
        if(!sourceFile.exists()){
            return "";
        }

        // The cached file takes the source's file name only, so sources with the same name in
        // different folders map to the same cached file.
        File cachedFile =  new File(StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service/cache/img/" + sourceFile.getName());
        try {
            if(cachedFile.getParentFile() == null || !cachedFile.getParentFile().exists() ){
                cachedFile.getParentFile().mkdirs();
            }
            if(!cachedFile.exists()){
                cachedFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is sampled and size-limited here, then re-encoded, sampled and size-limited
        // again by compressForUpload.
        Bitmap bm = decodeSampledBitmap(path);
        bm = BitmapCompressor.compressForUpload(bm);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cachedFile);
            // Writes at quality 100, so the file size depends on the already reduced bitmap, not
            // on the 100 KB loop. Write errors are only printed.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is returned whether or not the write succeeded. On failure the file may be the
        // empty one made by createNewFile.
        return cachedFile.getAbsolutePath();
    }
}
