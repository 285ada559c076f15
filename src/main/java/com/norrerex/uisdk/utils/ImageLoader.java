package com.norrerex.uisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norrerex.uisdk.interfaces.OnBitmapLoadListener;

/**
 * Glide loads of profile photos, so every screen caches and crops them the same way.
 */
public class ImageLoader {
    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * placeholder shows while loading and stays when the load fails.
     */
    public void setImageUrl(String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().centerCrop().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * Decodes at width x height, e.g. a list row's avatar size, instead of the view's size.
     */
    public void setImageUrl(String url, int placeholder, int width, int height, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().centerCrop().override(width, height)
                        .placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public void setUserImage(String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * Stops a load into a recycled row, so it cannot land in the row's next user.
     */
    public void cancelRequest(ImageView imageView) {
        Glide.with(context).clear(imageView);
    }

    /**
     * Loads a circle-cropped bitmap at the notification large-icon size, small enough to post in a
     * notification. Glide must start loads on the main thread, so the load is posted there; a
     * failed load calls nothing.
     */
    public void getBitMapFromUrl(String url, OnBitmapLoadListener listener) {
        Context appContext = context.getApplicationContext();
        int width = appContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = appContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(appContext).asBitmap().load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(new CustomTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        listener.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }));
    }

    /**
     * Loads at width x height and reports the end of the load to listener. A sticker is shown
     * whole (fitCenter), anything else fills the view (centerCrop).
     */
    public void setImageWithListener(String url, boolean isSticker, int placeholder, int width, int height,
                                     ImageView imageView, RequestListener<Drawable> listener) {
        RequestOptions options = isSticker ? new RequestOptions().fitCenter() : new RequestOptions().centerCrop();
        Glide.with(context).load(url)
                .apply(options.override(width, height).placeholder(placeholder).error(placeholder))
                .listener(listener)
                .into(imageView);
    }

    /**
     * An image not uploaded yet, from its local file.
     */
    public void setLocalFileImage(File file, int placeholder, int width, int height, ImageView imageView) {
        Glide.with(context).load(file)
                .apply(new RequestOptions().centerCrop().override(width, height).placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * A frame of a local video, kept in ThumbnailCache for the row's next binding.
     */
    public void setLocalVideoThumbnail(String path, int placeholder, ImageView imageView) {
        imageView.setImageResource(placeholder);
        Glide.with(context).asBitmap().load(new File(path))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ThumbnailCache.getInstance(context).getCache().put(path, resource);
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
