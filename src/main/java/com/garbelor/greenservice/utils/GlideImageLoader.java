/*
 * Serves image loads with Glide for com.luck.picture.lib through one shared instance. The methods
 * differ in request shape: a plain load, a bitmap load that shows the picture in either a normal
 * ImageView or a SubsamplingScaleImageView, a rounded small thumbnail, a GIF load, and a 200-pixel
 * cropped thumbnail. Only the two-view method reports progress, calling b on the listener when
 * loading starts and when the bitmap arrives, and a when loading fails.
 */
package com.garbelor.greenservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garbelor.greenservice.R;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageLoader implements com.luck.picture.lib.g.b {
   private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check keeps two racing first calls from building two instances.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void a(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void a(Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImageView, final com.luck.picture.lib.k.c listener) {
        // Loads as a Bitmap rather than a Drawable so its width and height can be inspected before
        // choosing a view.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (listener != null) {
                            listener.b();
                        }
                        // A null resource leaves both views' visibility and content unchanged.
                        if (resource != null) {
                            // The result of i.a on the bitmap's width and height selects exactly
                            // one view: the chosen one becomes VISIBLE and the other GONE.
                            boolean isLongImg = com.luck.picture.lib.p.i.a(resource.getWidth(), resource.getHeight());
                            longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                            imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                            if (isLongImg) {
                                // 加载长图
                                longImageView.setQuickScaleEnabled(true);
                                longImageView.setZoomEnabled(true);
                                longImageView.setPanEnabled(true);
                                longImageView.setDoubleTapZoomDuration(100);
                                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                                // Starts from scale 0, center (0,0) and orientation 0, after quick
                                // scale, zoom and pan were enabled above.
                                longImageView.a(com.luck.picture.lib.widget.longimage.e.a(resource), new ImageViewState(0, new PointF(0, 0), 0));
                            } else {
                                // 普通图片
                                imageView.setImageBitmap(resource);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (listener != null) {
                            listener.a();
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (listener != null) {
                            listener.b();
                        }
                    }
                });
    }

    @Override
    public void b(final Context context, String url, final ImageView imageView) {
        // sizeMultiplier 0.5 applies to the 180 by 180 override, so the bitmap is decoded at about
        // 90 by 90 before center cropping.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Wraps the bitmap in a RoundedBitmapDrawable with an 8-pixel corner
                        // radius instead of letting the target set the bitmap directly.
                        androidx.core.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void c(Context context, String url, ImageView imageView) {
        // asGif decodes to an animated GifDrawable rather than a still bitmap.
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }

    @Override
    public void d(Context context, String url, ImageView imageView) {
        // Fixed 200 by 200 center-cropped request with the same placeholder as the rounded
        // thumbnail.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .apply(new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.picture_image_placeholder))
                .into(imageView);
    }
}
