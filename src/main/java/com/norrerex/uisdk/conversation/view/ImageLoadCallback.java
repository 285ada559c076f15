/*
 * Glide listener that ends a row's image load: both on failure and on success it hides the
 * spinner, and on success an attachment image (isFeed) also gets its download icon, wired to
 * DownloadClick.
 */
package com.norrerex.uisdk.conversation.view;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norrerex.apisdk.model.Message;

/**
 * Ends a row's image load: the spinner goes either way; a loaded image attachment (isFeed) offers
 * its download unless one is running.
 */
public class ImageLoadCallback implements RequestListener<Drawable> {
    public final ConversationMessageView view;
    public final ProgressBar pbProgress;
    public final boolean isFeed;
    public final Message message;

    public ImageLoadCallback(ConversationMessageView view, ProgressBar pbProgress, boolean isFeed, Message message) {
        this.view = view;
        this.pbProgress = pbProgress;
        this.isFeed = isFeed;
        this.message = message;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        pbProgress.setVisibility(View.GONE);
        // Returning false lets Glide go on to handle the failure on its target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
        pbProgress.setVisibility(View.GONE);
        // The icon shows only when the row has one (tvDownload not null) and no download of this
        // message is running, so a running download is not offered again.
        if (isFeed && view.tvDownload != null && !message.isDownloading()) {
            view.tvDownload.setVisibility(View.VISIBLE);
            view.tvDownload.setOnClickListener(new DownloadClick(view));
        }
        // False lets Glide set the loaded drawable on the target itself.
        return false;
    }
}
