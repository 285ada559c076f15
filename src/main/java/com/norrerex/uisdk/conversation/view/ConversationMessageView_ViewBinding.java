package com.norrerex.uisdk.conversation.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrerex.uisdk.R;
import com.norrerex.uisdk.ui.CircleProgressBar;

/**
 * Binds the row's views from the layout it inflated and clears them in unbind. Every lookup is
 * optional: each message layout carries only the views of its kinds, and the row checks for null.
 */
public class ConversationMessageView_ViewBinding implements Unbinder {
  public ConversationMessageView target;

  @UiThread
  public ConversationMessageView_ViewBinding(ConversationMessageView target, View source) {
    this.target = target;

    target.callingimageotheruser = Utils.findOptionalViewAsType(source, R.id.callingimageotheruser, "field 'callingimageotheruser'", ImageView.class);
    target.calltypeotheruser = Utils.findOptionalViewAsType(source, R.id.calltypeotheruser, "field 'calltypeotheruser'", TextView.class);
    target.calltypethisuser = Utils.findOptionalViewAsType(source, R.id.calltypethisuser, "field 'calltypethisuser'", TextView.class);
    target.namethisuser = Utils.findOptionalViewAsType(source, R.id.namethisuser, "field 'namethisuser'", TextView.class);
    target.otherusercallback = Utils.findOptionalViewAsType(source, R.id.otherusercallback, "field 'otherusercallback'", TextView.class);
    target.thisusercallback = Utils.findOptionalViewAsType(source, R.id.thisusercallback, "field 'thisusercallback'", TextView.class);
    target.ivGif = Utils.findOptionalViewAsType(source, R.id.ivGif, "field 'ivGif'", ImageView.class);
    target.pbGifLoading = Utils.findOptionalViewAsType(source, R.id.pbGifLoading, "field 'pbGifLoading'", ProgressBar.class);
    target.ivGifIcon = Utils.findOptionalViewAsType(source, R.id.ivGifIcon, "field 'ivGifIcon'", ImageView.class);
    target.gifView = Utils.findOptionalViewAsType(source, R.id.gifMessageView, "field 'gifView'", View.class);
    target.ivSticker = Utils.findOptionalViewAsType(source, R.id.ivSticker, "field 'ivSticker'", ImageView.class);
    target.pbStickerLoading = Utils.findOptionalViewAsType(source, R.id.pbStickerLoading, "field 'pbStickerLoading'", ProgressBar.class);
    target.stickerView = Utils.findOptionalViewAsType(source, R.id.stickerMessageView, "field 'stickerView'", View.class);
    target.ivLocationThumbnail = Utils.findOptionalViewAsType(source, R.id.ivLocationThumbnail, "field 'ivLocationThumbnail'", ImageView.class);
    target.pbLocationImageLoading = Utils.findOptionalViewAsType(source, R.id.pbLocationImageLoading, "field 'pbLocationImageLoading'", ProgressBar.class);
    target.tvLocationTitle = Utils.findOptionalViewAsType(source, R.id.tvLocationTitle, "field 'tvLocationTitle'", TextView.class);
    target.tvLocationDescription = Utils.findOptionalViewAsType(source, R.id.tvLocationDescription, "field 'tvLocationDescription'", TextView.class);
    target.locationView = Utils.findOptionalViewAsType(source, R.id.locationMessageView, "field 'locationView'", View.class);
    target.tvMetaMessage = Utils.findOptionalViewAsType(source, R.id.tvMetaMessage, "field 'tvMetaMessage'", TextView.class);
    target.tvMsgOwnerName = Utils.findOptionalViewAsType(source, R.id.tvMsgOwnerName, "field 'tvMsgOwnerName'", TextView.class);
    target.tvMsgTimeStamp = Utils.findOptionalViewAsType(source, R.id.tvMsgTimeStamp, "field 'tvMsgTimeStamp'", TextView.class);
    target.rlConversationMessage = Utils.findOptionalViewAsType(source, R.id.rlConversationMessage, "field 'rlConversationMessage'", RelativeLayout.class);
    target.messageView = Utils.findOptionalViewAsType(source, R.id.messageView, "field 'messageView'", View.class);
    target.richLinkLayout = Utils.findOptionalViewAsType(source, R.id.richLinkLayout, "field 'richLinkLayout'", LinearLayout.class);
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.textMessageView = Utils.findOptionalViewAsType(source, R.id.textMessageView, "field 'textMessageView'", View.class);
    target.tvMsgBody = Utils.findOptionalViewAsType(source, R.id.tvMsgBody, "field 'tvMsgBody'", TextView.class);
    target.tvUnreadMessageView = Utils.findOptionalViewAsType(source, R.id.tvUnreadMessageView, "field 'tvUnreadMessageView'", TextView.class);
    target.rlVideoView = Utils.findOptionalViewAsType(source, R.id.rlVideoView, "field 'rlVideoView'", RelativeLayout.class);
    target.ivVideoThumbnail = Utils.findOptionalViewAsType(source, R.id.ivVideoThumbnail, "field 'ivVideoThumbnail'", ImageView.class);
    target.ivVideoIcon = Utils.findOptionalViewAsType(source, R.id.ivVideoIcon, "field 'ivVideoIcon'", ImageView.class);
    target.pbVideoLoading = Utils.findOptionalViewAsType(source, R.id.pbVideoLoading, "field 'pbVideoLoading'", ProgressBar.class);
    target.tvRetry = Utils.findOptionalViewAsType(source, R.id.tvRetry, "field 'tvRetry'", TextView.class);
    target.tvVideoRetry = Utils.findOptionalViewAsType(source, R.id.tvVideoRetry, "field 'tvVideoRetry'", TextView.class);
    target.rlPhotoView = Utils.findOptionalViewAsType(source, R.id.rlPhotoView, "field 'rlPhotoView'", RelativeLayout.class);
    target.ivPhotoAttachment = Utils.findOptionalViewAsType(source, R.id.ivPhotoAttachment, "field 'ivPhotoAttachment'", ImageView.class);
    target.pbImageLoading = Utils.findOptionalViewAsType(source, R.id.pbImageLoading, "field 'pbImageLoading'", ProgressBar.class);
    target.pbDownload = Utils.findOptionalViewAsType(source, R.id.pbDownload, "field 'pbDownload'", CircleProgressBar.class);
    target.tvDownload = Utils.findOptionalViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
    target.rlQuoteView = Utils.findOptionalViewAsType(source, R.id.rlQuoteView, "field 'rlQuoteView'", RelativeLayout.class);
    target.ivQuoteImage = Utils.findOptionalViewAsType(source, R.id.ivQuoteImage, "field 'ivQuoteImage'", ImageView.class);
    target.tvQuoteTitle = Utils.findOptionalViewAsType(source, R.id.tvQuoteTitle, "field 'tvQuoteTitle'", TextView.class);
    target.tvQuoteDescription = Utils.findOptionalViewAsType(source, R.id.tvQuoteDescription, "field 'tvQuoteDescription'", TextView.class);
    target.rlAudioView = Utils.findOptionalViewAsType(source, R.id.rlAudioView, "field 'rlAudioView'", RelativeLayout.class);
    target.tvPlay = Utils.findOptionalViewAsType(source, R.id.tvPlay, "field 'tvPlay'", TextView.class);
    target.sbMusic = Utils.findOptionalViewAsType(source, R.id.sbMusic, "field 'sbMusic'", SeekBar.class);
    target.tvMusicIcon = Utils.findOptionalViewAsType(source, R.id.tvMusicIcon, "field 'tvMusicIcon'", TextView.class);
    target.tvDuration = Utils.findOptionalViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.tvBufferDuration = Utils.findOptionalViewAsType(source, R.id.tvBufferDuration, "field 'tvBufferDuration'", TextView.class);
    target.pbMusicLoading = Utils.findOptionalViewAsType(source, R.id.pbMusicLoading, "field 'pbMusicLoading'", ProgressBar.class);
    target.tvTyping = Utils.findOptionalViewAsType(source, R.id.tvTyping, "field 'tvTyping'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationMessageView target = this.target;
    // Unbinding twice throws. The target reference is dropped before its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.callingimageotheruser = null;
    target.calltypeotheruser = null;
    target.calltypethisuser = null;
    target.namethisuser = null;
    target.otherusercallback = null;
    target.thisusercallback = null;
    target.ivGif = null;
    target.pbGifLoading = null;
    target.ivGifIcon = null;
    target.gifView = null;
    target.ivSticker = null;
    target.pbStickerLoading = null;
    target.stickerView = null;
    target.ivLocationThumbnail = null;
    target.pbLocationImageLoading = null;
    target.tvLocationTitle = null;
    target.tvLocationDescription = null;
    target.locationView = null;
    target.tvMetaMessage = null;
    target.tvMsgOwnerName = null;
    target.tvMsgTimeStamp = null;
    target.rlConversationMessage = null;
    target.messageView = null;
    target.richLinkLayout = null;
    target.tvDate = null;
    target.textMessageView = null;
    target.tvMsgBody = null;
    target.tvUnreadMessageView = null;
    target.rlVideoView = null;
    target.ivVideoThumbnail = null;
    target.ivVideoIcon = null;
    target.pbVideoLoading = null;
    target.tvRetry = null;
    target.tvVideoRetry = null;
    target.rlPhotoView = null;
    target.ivPhotoAttachment = null;
    target.pbImageLoading = null;
    target.pbDownload = null;
    target.tvDownload = null;
    target.rlQuoteView = null;
    target.ivQuoteImage = null;
    target.tvQuoteTitle = null;
    target.tvQuoteDescription = null;
    target.rlAudioView = null;
    target.tvPlay = null;
    target.sbMusic = null;
    target.tvMusicIcon = null;
    target.tvDuration = null;
    target.tvBufferDuration = null;
    target.pbMusicLoading = null;
    target.tvTyping = null;
  }
}
