/*
 * Renders one conversation row: a LinearLayout that inflates the row layout named by its
 * android:layout attribute, binds whichever child views that layout holds, then fills them from a
 * Message in bind(). bind shows one content block by attachment type (text with markdown,
 * mentions, quotes and link previews, or sticker, GIF, image, video, audio, location or unread
 * divider), then sets the owner name, time and delivery status. Audio play and pause run through
 * onClick and a progress refresh that posts itself again every second while the player runs. Link
 * previews are read from a local database on an AsyncTask and fetched by the preview view when
 * none is stored; a save task inserts an entry, then asks the adapter to refresh the row. The
 * markdown scanners share three fields, so each caller resets the builder and buffer before a
 * scan.
 */
package com.norrerex.uisdk.conversation.view;

import android.Manifest;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Member;
import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.NorrerexUI;
import com.norrerex.uisdk.ConversationDateUtils;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.R2;
import com.norrerex.uisdk.conversation.ConversationActivity;
import com.norrerex.uisdk.conversation.ConversationUtils;
import com.norrerex.uisdk.conversation.adapter.ConversationMessageState;
import com.norrerex.uisdk.interfaces.CallbackListener;
import com.norrerex.uisdk.interfaces.DownloadListener;
import com.norrerex.uisdk.interfaces.MediaClickListener;
import com.norrerex.uisdk.interfaces.MembersProvider;
import com.norrerex.uisdk.interfaces.MessageRetryListener;
import com.norrerex.uisdk.interfaces.MusicPlayListener;
import com.norrerex.uisdk.interfaces.PermissionListener;
import com.norrerex.uisdk.interfaces.PreparedListener;
import com.norrerex.uisdk.interfaces.ResendListener;
import com.norrerex.uisdk.richlink.RichLinkMeta;
import com.norrerex.uisdk.richlink.RichLinkView;
import com.norrerex.uisdk.richlinkdatabase.RichLinkDatabase;
import com.norrerex.uisdk.richlinkdatabase.RichLinkEntity;
import com.norrerex.uisdk.ui.CircleProgressBar;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;
import com.norrerex.uisdk.utils.ImageLoader;
import com.norrerex.uisdk.utils.PermissionsUtils;
import com.norrerex.uisdk.utils.ThumbnailCache;
import com.google.gson.Gson;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ConversationMessageView extends LinearLayout implements View.OnClickListener {

    /**
     * Missed-call labels and callback links; bind sets their text from the meta message type and
     * gives each callback link its own listener.
     */
    @BindView(R2.id.callingimageotheruser)
    @Nullable
    public ImageView callingimageotheruser;
    @BindView(R2.id.calltypeotheruser)
    @Nullable
    public TextView calltypeotheruser;
    @BindView(R2.id.calltypethisuser)
    @Nullable
    public TextView calltypethisuser;
    @BindView(R2.id.namethisuser)
    @Nullable
    public TextView namethisuser;
    @BindView(R2.id.otherusercallback)
    @Nullable
    public TextView otherusercallback;
    @BindView(R2.id.thisusercallback)
    @Nullable
    public TextView thisusercallback;

    @BindView(R2.id.ivGif)
    @Nullable
    public ImageView ivGif;
    @BindView(R2.id.pbGifLoading)
    @Nullable
    public ProgressBar pbGifLoading;
    @BindView(R2.id.ivGifIcon)
    @Nullable
    public ImageView ivGifIcon;
    @BindView(R2.id.gifMessageView)
    @Nullable
    public View gifView;

    @BindView(R2.id.ivSticker)
    @Nullable
    public ImageView ivSticker;
    @BindView(R2.id.pbStickerLoading)
    @Nullable
    public ProgressBar pbStickerLoading;
    @BindView(R2.id.stickerMessageView)
    @Nullable
    public View stickerView;

    @BindView(R2.id.ivLocationThumbnail)
    @Nullable
    public ImageView ivLocationThumbnail;
    @BindView(R2.id.pbLocationImageLoading)
    @Nullable
    public ProgressBar pbLocationImageLoading;
    @BindView(R2.id.tvLocationTitle)
    @Nullable
    public TextView tvLocationTitle;
    @BindView(R2.id.tvLocationDescription)
    @Nullable
    public TextView tvLocationDescription;
    @BindView(R2.id.locationMessageView)
    @Nullable
    public View locationView;

    /**
     * Shared row parts: the meta message, owner name, time stamp with status icon, the row
     * container whose tint marks selection, and the bubble whose horizontal offset bind resets.
     */
    @BindView(R2.id.tvMetaMessage)
    @Nullable
    public TextView tvMetaMessage;
    @BindView(R2.id.tvMsgOwnerName)
    @Nullable
    public TextView tvMsgOwnerName;
    @BindView(R2.id.tvMsgTimeStamp)
    @Nullable
    public TextView tvMsgTimeStamp;
    @BindView(R2.id.rlConversationMessage)
    @Nullable
    public RelativeLayout rlConversationMessage;
    @BindView(R2.id.messageView)
    @Nullable
    public View messageView;

    @BindView(R2.id.richLinkLayout)
    @Nullable
    public LinearLayout richLinkLayout;
    @BindView(R2.id.tvDate)
    @Nullable
    public TextView tvDate;
    @BindView(R2.id.textMessageView)
    @Nullable
    public View textMessageView;
    @BindView(R2.id.tvMsgBody)
    @Nullable
    public TextView tvMsgBody;
    @BindView(R2.id.tvUnreadMessageView)
    @Nullable
    public TextView tvUnreadMessageView;

    @BindView(R2.id.rlVideoView)
    @Nullable
    public RelativeLayout rlVideoView;
    @BindView(R2.id.ivVideoThumbnail)
    @Nullable
    public ImageView ivVideoThumbnail;
    @BindView(R2.id.ivVideoIcon)
    @Nullable
    public ImageView ivVideoIcon;
    @BindView(R2.id.pbVideoLoading)
    @Nullable
    public ProgressBar pbVideoLoading;
    @BindView(R2.id.tvRetry)
    @Nullable
    public TextView tvRetry;
    @BindView(R2.id.tvVideoRetry)
    @Nullable
    public TextView tvVideoRetry;


    /**
     * Photo block; pbDownload and tvDownload show an attachment download in progress or on offer.
     */
    @BindView(R2.id.rlPhotoView)
    @Nullable
    public RelativeLayout rlPhotoView;
    @BindView(R2.id.ivPhotoAttachment)
    @Nullable
    public ImageView ivPhotoAttachment;
    @BindView(R2.id.pbImageLoading)
    @Nullable
    public ProgressBar pbImageLoading;
    @BindView(R2.id.pbDownload)
    @Nullable
    public CircleProgressBar pbDownload;
    @BindView(R2.id.tvDownload)
    @Nullable
    public TextView tvDownload;

    @BindView(R2.id.rlQuoteView)
    @Nullable
    public RelativeLayout rlQuoteView;
    @BindView(R2.id.ivQuoteImage)
    @Nullable
    public ImageView ivQuoteImage;
    @BindView(R2.id.tvQuoteTitle)
    @Nullable
    public TextView tvQuoteTitle;
    @BindView(R2.id.tvQuoteDescription)
    @Nullable
    public TextView tvQuoteDescription;

    /**
     * Audio block: the play glyph that onClick toggles, the seek bar, and the elapsed and total
     * times that refreshMusicProgress writes.
     */
    @BindView(R2.id.rlAudioView)
    @Nullable
    public RelativeLayout rlAudioView;
    @BindView(R2.id.tvPlay)
    @Nullable
    public TextView tvPlay;
    @BindView(R2.id.sbMusic)
    @Nullable
    public SeekBar sbMusic;
    @BindView(R2.id.tvMusicIcon)
    @Nullable
    public TextView tvMusicIcon;
    @BindView(R2.id.tvDuration)
    @Nullable
    public TextView tvDuration;
    @BindView(R2.id.tvBufferDuration)
    @Nullable
    public TextView tvBufferDuration;
    @BindView(R2.id.pbMusicLoading)
    @Nullable
    public ProgressBar pbMusicLoading;
    @BindView(R2.id.tvTyping)
    @Nullable
    public TextView tvTyping;
    /**
     * Layout resource that onFinishInflate inflates, read from the android:layout attribute in the
     * constructor.
     */
    public int layoutResId;
    public ImageLoader imageLoader;
    /**
     * Replaced on each bind; the static accessors read the current value, so a recycled view
     * reports the message it now shows.
     */
    public Message message;
    public Context context;
    /**
     * Player for this row's audio, taken from the adapter's map by position or created in bind;
     * onClick, refreshMusicProgress and onDetachedFromWindow all act on it.
     */
    public MediaPlayer mediaPlayer;
    public int position;
    /**
     * Divisor of the seek-bar percentage; it must be in the same unit as
     * MediaPlayer.getCurrentPosition, milliseconds, for the ratio to hold.
     */
    public long mediaDuration;
    public CallbackListener callbackListener;
    /**
     * A Handler built with no arguments uses the Looper of the constructing thread, so the
     * progress runnables posted to it run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Read once when the view is built; bind compares each message owner with this value to decide
     * whether a delivery status is shown.
     */
    public String currentUserId = Norrerex.getInstance().getCurrentUserId();
    public NorrerexUI norrerexUI = NorrerexUI.getInstance();
    public boolean showMessageStatus;
    public boolean showDateHeader;
    public MusicPlayListener playListener;
    public ResendListener retryListener;
    public PermissionListener permissionListener;
    public DownloadListener downloadListener;
    public List<Message> messages = new ArrayList<>();
    /**
     * Scanner state shared by parseMarkdown, setMarkdownText and applyMarkdownSpan: the styled
     * output so far, the run since an opening marker, and that marker, or null when no run is
     * open.
     */
    public SpannableStringBuilder spannableBuilder;
    public StringBuilder markupBuffer;
    public Character pendingMarker = null;

    /**
     * Reads the layout id from the attributes, then the status, date-header and block-size
     * settings from the NorrerexUI singleton.
     */
    public ConversationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Fills layoutResId, which onFinishInflate needs to know what to inflate.
        readLayoutAttribute(context, attrs);

        showMessageStatus = norrerexUI.isShowMessageStatus();
        showDateHeader = norrerexUI.isShowDateHeader();

        int gifMessageBlockSize = norrerexUI.getGifBlockSize();
        int stickerMessageBlockSize = norrerexUI.getStickerBlockSize();
        int locationMessageBlockSize = norrerexUI.getLocationBlockSize();
        int imageMessageBlockSize = norrerexUI.getImageBlockSize();
        int videoMessageBlockSize = norrerexUI.getVideoBlockSize();
        int messageTextSize = norrerexUI.getMessageTextSize();

        // Each block height is written only where its view field is non-null, since the chosen
        // layout may not include that block.
        if (gifView != null) {
            gifView.getLayoutParams().height = gifMessageBlockSize;
        }

        if (stickerView != null) {
            stickerView.getLayoutParams().height = stickerMessageBlockSize;
            // The sticker image also gets the block size as its minimum height.
            ivSticker.setMinimumHeight(stickerMessageBlockSize);
        }

        if (rlPhotoView != null) {
            rlPhotoView.getLayoutParams().height = imageMessageBlockSize;
        }

        if (rlVideoView != null) {
            rlVideoView.getLayoutParams().height = videoMessageBlockSize;
        }
    }

    // Static accessors used by the listener classes of this package.
    public static String currentUserIdOf(ConversationMessageView view) {
        return view.currentUserId;
    }

    public static Context contextOf(ConversationMessageView view) {
        return view.context;
    }

    public static Message messageOf(ConversationMessageView view) {
        return view.message;
    }

    public static void requestDownload(ConversationMessageView view) {
        view.startDownload();
    }

    public static void updateMusicProgress(ConversationMessageView view) {
        view.refreshMusicProgress();
    }

    public static int positionOf(ConversationMessageView view) {
        return view.position;
    }

    /**
     * Lets listener classes reuse loadImage, spinner handling included.
     */
    public static void loadImageFor(ConversationMessageView view, String imageUrl, boolean isFeed, boolean isSticker,
                                    int width, int height, Message message, ProgressBar pbProgress, ImageView imageView) {
        view.loadImage(imageUrl, isFeed, isSticker, width, height, message, pbProgress, imageView);
    }

    /**
     * Asks for the single android:layout attribute, so its value sits at index 0; a missing
     * attribute falls back to the destination-item merge layout, while null attrs leave
     * layoutResId at 0. Recycling returns the TypedArray to the framework, and it must not be read
     * afterwards.
     */
    private void readLayoutAttribute(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.layout});
            layoutResId = a.getResourceId(0, R.layout.pm_merge_conversation_message_item_destination);
            a.recycle();
        }
    }

    @Override
    public void onFinishInflate() {
        // Inflating into this view must come before ButterKnife.bind; binding earlier would find
        // none of the child ids and leave every field null.
        super.onFinishInflate();
        inflate(getContext(), layoutResId, this);
        ButterKnife.bind(this);
        // The icon typeface draws the private-use characters below as icons; the play control
        // starts on the same glyph that onClick sets after a pause.
        Typeface typeface = GlobalFunctionsUtil.getIconTypeface(context);

        if (tvPlay != null) {
            tvPlay.setTypeface(typeface);
            tvPlay.setText("\uf04b");
            tvPlay.setOnClickListener(this);
        }

        if (tvMusicIcon != null) {
            tvMusicIcon.setTypeface(typeface);
            tvMusicIcon.setText("\uf001");
        }

        // Touches on the seek bar go to SeekBarTouchListener, which holds this view.
        if (sbMusic != null) {
            sbMusic.setOnTouchListener(new SeekBarTouchListener(this));
        }

        if (tvDownload != null) {
            tvDownload.setTypeface(typeface);
            tvDownload.setText("\uf019");
        }

        // One loader per view, reused by every later bind of it.
        imageLoader = new ImageLoader(context);
    }

    /**
     * Fills the row for message at position and may run many times on one recycled view, so most
     * branches set visibility and state outright instead of trusting the inflated defaults. The
     * listeners and adapter kept in fields are used later by onClick, startDownload and the
     * link-preview tasks, so bind must run before any of them.
     */
    public void bind(final int position,
                     final Message message,
                     Map<Integer, MediaPlayer> mediaPlayerMap,
                     final MusicPlayListener playListener,
                     final ResendListener resendListener,
                     PermissionListener permissionListener,
                     final MediaClickListener previewListener,
                     final MessageRetryListener quoteClickListener,
                     final MembersProvider membersProvider,
                     final PreparedListener preparedListener,
                     final DownloadListener downloadListener,
                     final List<Message> messages,
                     final CallbackListener callbackListener,
                     final ConversationMessageState adapter,
                     ConversationActivity activity) {
        this.message = message;
        this.position = position;
        this.playListener = playListener;
        this.retryListener = resendListener;
        this.permissionListener = permissionListener;
        this.downloadListener = downloadListener;
        this.messages = messages;
        this.callbackListener = callbackListener;

        // The current user's missed-call label picks voice or video by meta message type, compared
        // without regard to case; any other type leaves the label as it was.
        if (calltypethisuser != null && message.getMetaMessageType().equalsIgnoreCase("meta_call_voice_missed")) {
            calltypethisuser.setText(context.getResources().getString(R.string.pm_voice_call));
        } else if (calltypethisuser != null && message.getMetaMessageType().equalsIgnoreCase("meta_call_video_missed")) {
            calltypethisuser.setText(context.getResources().getString(R.string.pm_video_call));
        }

        // In a two-member conversation this shows the member who is not the message owner; names
        // longer than 9 characters keep their first 10 and gain "...", so a 10-character name gets
        // "..." with nothing cut and a 14-character one loses 4. With any other member count the
        // label is left unchanged, and if both members differ from the owner the later one in map
        // order wins.
        if (namethisuser != null && message != null) {
            String chatName = "";
            String uName;
            String messageOwner = message.getOwnerId();

            Collection<Member> values = membersProvider.getMembers().values();
            ArrayList<Member> listOfValues = new ArrayList<Member>(values);
            if (listOfValues.size() == 2) {
                for (int i = 0; i < listOfValues.size(); i++) {
                    if (!listOfValues.get(i).getUserId().equalsIgnoreCase(messageOwner)) {
                        if (listOfValues.get(i).getUser().getDisplayName().length() > 9) {
                            uName = listOfValues.get(i).getUser().getDisplayName().substring(0, Math.min(listOfValues.get(i).getUser().getDisplayName().length(), 10));
                            chatName = uName + "...";
                            namethisuser.setText(chatName);
                        } else {
                            namethisuser.setText(listOfValues.get(i).getUser().getDisplayName());
                        }
                    }
                }
            }
        }

        // Each callback link gets a listener holding this view, the callback listener and the
        // message.
        if (message != null && thisusercallback != null) {
            thisusercallback.setOnClickListener(new ThisUserCallbackClick(this, callbackListener, message));
        }

        if (message != null && otherusercallback != null) {
            otherusercallback.setOnClickListener(new OtherUserCallbackClick(this, callbackListener, message));
        }

        // The other user's side sets both a label and a matching missed-call icon.
        if (callingimageotheruser != null && calltypeotheruser != null
                && message.getMetaMessageType().equalsIgnoreCase("meta_call_voice_missed")) {
            calltypeotheruser.setText(context.getResources().getString(R.string.pm_voice_call));
            callingimageotheruser.setImageDrawable(context.getResources().getDrawable(R.drawable.pm_phone_missed_red));
        } else if (calltypeotheruser != null && message.getMetaMessageType().equalsIgnoreCase("meta_call_video_missed")) {
            calltypeotheruser.setText(context.getResources().getString(R.string.pm_video_call));
            callingimageotheruser.setImageDrawable(context.getResources().getDrawable(R.drawable.pm_video_call_made));
        }



        // selectedMessages is static and shared by all rows, so selection survives rebinding; the
        // else branch undoes the dimming a recycled view may carry from an earlier selected
        // message.
        if (rlConversationMessage != null) {
            if (ConversationMessageState.selectedMessages.contains(message)) {
                rlConversationMessage.setAlpha(0.5f);
                rlConversationMessage.setBackgroundColor(ContextCompat.getColor(context, R.color.pm_selectedMessageColor));
            } else {
                rlConversationMessage.setAlpha(1.f);
                rlConversationMessage.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Clears any horizontal offset left on a recycled bubble.
        if (messageView != null) {
            messageView.setTranslationX(0);
        }

        // The creation time feeds both the date header and the time stamp at the end of bind.
        final long createdTimeStamp = message.getCreatedTimeStamp();

        // The date text is set even when hidden; with showDateHeader false the header goes GONE,
        // and nothing here sets it back to VISIBLE.
        if (tvDate != null) {
            tvDate.setText(ConversationDateUtils.formatDate(context, createdTimeStamp));
            if (!showDateHeader) {
                tvDate.setVisibility(GONE);
            }
        }

        // Runs with the current member map before the meta message, typing text and tagged-member
        // map are read below.
        message.processBody(membersProvider.getMembers());

        // A null or empty meta message or typing text leaves the earlier text in place.
        if (tvMetaMessage != null && message.getMetaMessage() != null &&
                !message.getMetaMessage().isEmpty()) {
            tvMetaMessage.setText(message.getMetaMessage());
        }

        if (tvTyping != null && message.getTypingText() != null &&
                !message.getTypingText().isEmpty()) {
            tvTyping.setText(message.getTypingText());
        }

        // The attachment type picks one block to show and hides the rest; the default case hides
        // only the text, link-preview and unread views, leaving other blocks as an earlier bind
        // set them.
        switch (message.getAttachmentType()) {
            case "text":
            case "link":

                // The text branch runs only when the layout has a text block; setIfRichLink after
                // it runs either way.
                if (textMessageView != null) {
                    textMessageView.setVisibility(VISIBLE);
                    tvMsgBody.setVisibility(VISIBLE);
                    gifView.setVisibility(GONE);
                    stickerView.setVisibility(GONE);
                    locationView.setVisibility(GONE);
                    rlPhotoView.setVisibility(GONE);
                    rlAudioView.setVisibility(GONE);
                    rlVideoView.setVisibility(GONE);
                    // LinkMovementMethod lets the clickable mention spans set below receive taps.
                    tvMsgBody.setMovementMethod(LinkMovementMethod.getInstance());

                    if (tvUnreadMessageView != null) {
                        tvUnreadMessageView.setVisibility(GONE);
                    }

                    String body = message.getBody();

                    // Undoes HTML escaping; &amp; is handled after &lt; and &gt;, so "&amp;lt;"
                    // becomes "&lt;", not "<". None of these patterns holds a regex metacharacter,
                    // so replaceAll matches them literally.
                    body = body.replaceAll("&lt;", "<");
                    body = body.replaceAll("&gt;", ">");
                    body = body.replaceAll("&amp;", "&");
                    body = body.replaceAll("&#39;", "'");
                    body = body.replaceAll("&quot;", "\"");

                    // Fresh scanner state for parseMarkdown, which appends to these fields.
                    spannableBuilder = new SpannableStringBuilder();
                    markupBuffer = new StringBuilder();

                    SpannableStringBuilder spannableStringBuilder;

                    // Only a body holding a marker character is scanned; any other body is wrapped
                    // as it is.
                    if (body.contains("*") || body.contains("_")
                            || body.contains("~") || body.contains("`")) {

                        spannableStringBuilder = parseMarkdown(body);

                    } else {
                        spannableStringBuilder = SpannableStringBuilder.valueOf(body);
                    }

                    Map<String, JSONObject> taggedMemberClickableMap = message.getTaggedMemberClickableMap();
                    SpannableString spannableString;
                    if (taggedMemberClickableMap != null && !taggedMemberClickableMap.isEmpty()) {
                        spannableString = new SpannableString(spannableStringBuilder);
                        // The places were taken in the body before its markers were parsed away,
                        // so each mention is found at or after its place less what was removed.
                        int removed = message.getBody().length() - spannableString.length();
                        // removed also counts characters lost to the entity replacements above,
                        // since it measures the raw body. For body "*hi* @x" (7 characters) the
                        // parse gives "hi @x" (5), so removed is 2, and a stored start of 5 begins
                        // the search at 3, where "@x" is found. A tag that is not found gives -1
                        // and no span; a start below removed is clamped to 0.
                        for (String tagName : taggedMemberClickableMap.keySet()) {
                            JSONObject jsonObject = taggedMemberClickableMap.get(tagName);
                            int start = spannableString.toString().indexOf(tagName, Math.max(0, jsonObject.optInt("start") - removed));
                            int end = start + tagName.length();

                            if (start >= 0) {
                                spannableString.setSpan(new MentionClickSpan(this, tagName, message), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        // Set only when mentions exist; the deleted-message and markdown branches
                        // below are then skipped.
                        tvMsgBody.setText(spannableString);
                    }
                    else if (spannableStringBuilder != null && !body.isEmpty()){
                        // A body equal to the localized deleted-message string is shown in italics
                        // and its preview area hidden.
                        if(body.equalsIgnoreCase(context.getResources().getString(R.string.message_was_deleted))) {
                            tvMsgBody.setTypeface(null, Typeface.ITALIC);
                            if(richLinkLayout != null){
                                richLinkLayout.setVisibility(GONE);
                            }
                            tvMsgBody.setText(Html.fromHtml( body ));
                        } else{
                            // Reset again because parseMarkdown above has already appended this
                            // body to spannableBuilder; reusing it would print the text twice.
                            spannableBuilder = new SpannableStringBuilder();
                            markupBuffer = new StringBuilder();
                            // Restores the normal style a recycled view may carry from a deleted
                            // message.
                            tvMsgBody.setTypeface(null, Typeface.NORMAL);
                            tvMsgBody.setText(Html.fromHtml( body ));
                            if (body.contains("*") || body.contains("_")
                                    || body.contains("~") || body.contains("`")) {

                                setMarkdownText(body, tvMsgBody);

                            } else {
                                tvMsgBody.setText(body);
                            }
                        }
                    }

                    int padding;
                    // A reply drops the top padding and sets a minimum width of 60% of the screen,
                    // 648 px on a 1080 px screen, and shows the quote block.
                    if (message.isQuotedMessage()) {
                        padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_0dp);
                        //noinspection UnnecessaryLocalVariable
                        int minWidth = (int) (GlobalFunctionsUtil.getScreenWidth(context) * 0.6);
                        tvMsgBody.setMinWidth(minWidth);

                        rlQuoteView.setVisibility(VISIBLE);
                        //noinspection UnnecessaryLocalVariable
                        String quotedMsgBody = message.getQuotedMessageBody();
                        String quotedMsgOwner = message.getQuotedMessageOwner().trim();

                        tvQuoteTitle.setText(quotedMsgOwner);

                        // Fresh scanner state for the quoted body, which is scanned on its own
                        // into tvQuoteDescription.
                        spannableBuilder = new SpannableStringBuilder();
                        markupBuffer = new StringBuilder();

                        if (quotedMsgBody.contains("*") || quotedMsgBody.contains("_")
                                || quotedMsgBody.contains("~") || quotedMsgBody.contains("`")) {

                            setMarkdownText(quotedMsgBody, tvQuoteDescription);

                        } else {
                            tvQuoteDescription.setText(quotedMsgBody);
                        }

                        // The quote thumbnail shows only when the quoted message has an image URL;
                        // otherwise it is hidden, so a recycled row drops an old thumbnail.
                        if (message.getQuotedMessageImage() != null && !message.getQuotedMessageImage().isEmpty()) {
                            ivQuoteImage.setVisibility(VISIBLE);
                            imageLoader.setImageUrl(message.getQuotedMessageImage(), R.drawable.pm_default_error, ivQuoteImage);
                        } else {
                            ivQuoteImage.setVisibility(GONE);
                        }

                        // QuoteClick gets the retry listener passed in as quoteClickListener, with
                        // this view and the message.
                        rlQuoteView.setOnClickListener(new QuoteClick(this, quoteClickListener, message));

                        message.isQuotedMessageClicked();
                    } else {
                        // A plain message gets 9dp top padding, a 50dp minimum width and no quote
                        // block.
                        padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_9dp);
                        //noinspection UnnecessaryLocalVariable
                        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
                        tvMsgBody.setMinWidth(minWidth);
                        rlQuoteView.setVisibility(GONE);
                    }

                    // Both calls set the same values; the relative one maps the 14dp sides to
                    // start and end, so they follow the layout direction, and as the later call it
                    // decides the result.
                    tvMsgBody.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_14dp),
                            padding,
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_14dp),
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_9dp));
                    tvMsgBody.setPaddingRelative(context.getResources().getDimensionPixelSize(R.dimen.dimen_14dp),
                            padding,
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_14dp),
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_9dp));
                }
                // Rebuilds link previews from the raw body; reached for "text" and "link" even
                // when the layout has no text block.
                setIfRichLink(adapter);
                break;

            case "sticker":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                // Stickers load at a fixed 100dp square, with the sticker flag passed through to
                // the image loader.
                stickerView.setVisibility(VISIBLE);
                gifView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                pbStickerLoading.setVisibility(VISIBLE);
                loadImage(message.getGifStickerUrl(), false, true,
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_100dp),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_100dp), message, pbStickerLoading, ivSticker);
                break;

            case "gif":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                gifView.setVisibility(VISIBLE);
                stickerView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                // The GIF loads at the message-image width and GIF height; tapping its icon hands
                // position and message to the preview listener.
                pbGifLoading.setVisibility(VISIBLE);
                ivGifIcon.setVisibility(VISIBLE);
                loadImage(message.getGifStickerUrl(), false, false,
                        context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_width),
                        context.getResources().getDimensionPixelSize(R.dimen.conversation_gif_image_height), message, pbGifLoading, ivGif);

                ivGifIcon.setOnClickListener(new GifIconClick(this, previewListener, position, message));
                break;

            case "image":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                rlPhotoView.setVisibility(VISIBLE);
                gifView.setVisibility(GONE);
                stickerView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                // Taps on the image are off while the conversation is in multi-select.
                ivPhotoAttachment.setClickable(!ConversationUtils.isConversationMultiSelect());

                // Three states: a remote URL on a message whose send did not fail is loaded;
                // failing that, a local file path shows the file being sent, with retry on
                // failure; failing both, a grey placeholder with a spinner.
                if(message.getAttachmentImageUrl() != null && !message.getAttachmentImageUrl().isEmpty()
                        && !message.isMessageSendingFailed()) {

                    pbImageLoading.bringToFront();
                    pbImageLoading.setVisibility(VISIBLE);

                    context.getResources().getDimensionPixelOffset(R.dimen.conversation_message_image_width);
                    context.getResources().getDimensionPixelOffset(R.dimen.conversation_message_image_height);

                    // Download progress lives on the message, so a rebound row restores its
                    // progress ring.
                    if (pbDownload != null) {
                        if (this.message.isDownloading()) {
                            pbDownload.setVisibility(VISIBLE);
                            pbDownload.setProgress(this.message.getDownloadProgress());
                            tvDownload.setVisibility(GONE);
                        } else {
                            pbDownload.setVisibility(GONE);
                        }
                    }

                    loadImage(message.getAttachmentImageUrl(), true, false,
                            context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_width),
                            context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_height), message, pbImageLoading, ivPhotoAttachment);

                    ivPhotoAttachment.setOnClickListener(new ImagePreviewClick(this, position, message, messages));

                    if (tvRetry != null) {
                        tvRetry.setVisibility(GONE);
                    }
                } else if(message.getFilePath() != null){

                    // While only a local file exists the image is not clickable; if the send
                    // failed, the retry control replaces the spinner below.
                    ivPhotoAttachment.setClickable(false);
                    pbImageLoading.bringToFront();
                    pbImageLoading.setVisibility(VISIBLE);

                    if (tvRetry != null && !message.isMessageSendingFailed()) {
                        tvRetry.setVisibility(GONE);
                    }

                    if(tvDownload != null && pbDownload != null) {
                        pbDownload.setVisibility(GONE);
                        tvDownload.setVisibility(GONE);
                    }

                    int width = context.getResources().getDimensionPixelOffset(R.dimen.conversation_message_image_width);
                    int height = context.getResources().getDimensionPixelOffset(R.dimen.conversation_message_image_height);

                    // Local images decode at the message-image size in pixel offsets, with grey as
                    // placeholder.
                    imageLoader.setLocalFileImage(new File(message.getFilePath()), R.color.pm_grey, width, height, ivPhotoAttachment);

                    if (message.isMessageSendingFailed()) {
                        if (tvRetry != null) {
                            tvRetry.setVisibility(VISIBLE);
                            pbImageLoading.setVisibility(GONE);
                            tvRetry.setOnClickListener(new ImageRetryClick(this, resendListener, message));
                        }
                    }
                } else{
                    if(tvDownload != null && pbDownload != null) {
                        pbDownload.setVisibility(GONE);
                        tvDownload.setVisibility(GONE);
                    }
                    ivPhotoAttachment.setClickable(false);
                    // No URL and no file: grey fill and a spinner, not clickable.
                    ivPhotoAttachment.setImageResource(R.color.pm_grey);
                    ivPhotoAttachment.setBackgroundResource(R.color.pm_grey);
                    pbImageLoading.bringToFront();
                    pbImageLoading.setVisibility(VISIBLE);
                }
                break;

            case "video":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                stickerView.setVisibility(GONE);
                gifView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                // Same multi-select rule as images.
                ivVideoThumbnail.setClickable(!ConversationUtils.isConversationMultiSelect());

                if (message.getAttachmentImageUrl() != null && !message.getAttachmentImageUrl().isEmpty()
                        && !message.isMessageSendingFailed()) {
                    ivVideoIcon.setVisibility(VISIBLE);
                    rlVideoView.setVisibility(VISIBLE);
                    // Without a thumbnail URL the video block shows plain grey.
                    if(message.getThumbnailUrl() != null && !message.getThumbnailUrl().isEmpty()) {
                        loadImage(message.getThumbnailUrl(), false, false,
                                context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_width),
                                context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_height), message, pbVideoLoading, ivVideoThumbnail);
                    } else{
                        ivVideoThumbnail.setImageResource(R.color.pm_grey);
                    }
                    if (tvVideoRetry != null) {
                        tvVideoRetry.setVisibility(GONE);
                    }

                    ivVideoThumbnail.setOnClickListener(new VideoPreviewClick(this, message, position, messages));
                } else if(message.getFilePath() != null){
                    ivVideoThumbnail.setClickable(false);
                    rlVideoView.setVisibility(VISIBLE);
                    pbVideoLoading.bringToFront();
                    pbVideoLoading.setVisibility(VISIBLE);
                    ivVideoIcon.setVisibility(VISIBLE);

                    if (tvVideoRetry != null && !message.isMessageSendingFailed()) {
                        tvVideoRetry.setVisibility(GONE);
                    }

                    // Thumbnails of local videos are cached by file path; a hit is used directly,
                    // and a miss is made by the image loader.
                    if(ThumbnailCache.getInstance(context).getCache().get(message.getFilePath()) != null) {
                        ivVideoThumbnail.setImageBitmap(ThumbnailCache.getInstance(context).getCache().get(message.getFilePath()));
                    } else {
                        imageLoader.setLocalVideoThumbnail(message.getFilePath(), R.color.pm_grey, ivVideoThumbnail);
                    }

                    if (message.isMessageSendingFailed()) {
                        if (tvVideoRetry != null) {
                            tvVideoRetry.setVisibility(VISIBLE);
                            pbVideoLoading.setVisibility(GONE);
                            ivVideoIcon.setVisibility(GONE);
                            tvVideoRetry.setOnClickListener(new VideoRetryClick(this, resendListener, message));
                        }
                    }
                } else{
                    // No URL and no file hides the video block.
                    rlVideoView.setVisibility(GONE);
                }

                break;

            case "audio":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                stickerView.setVisibility(GONE);
                gifView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                // Playable audio needs a remote URL, a send that did not fail, and a conversation
                // not showing cached data; while cached data shows, the local-file branch below is
                // taken.
                if (message.getAttachmentImageUrl() != null && !message.getAttachmentImageUrl().isEmpty()
                        && !message.isMessageSendingFailed() && !ConversationUtils.isConversationCacheDataShowing()) {
                    rlAudioView.setVisibility(VISIBLE);
                    pbMusicLoading.setVisibility(GONE);

                    try {
                        // Players are kept per position in the adapter's map, so a rebound row
                        // reuses one; a new player is made only when none is stored and the
                        // message is not yet loaded.
                        mediaPlayer = mediaPlayerMap.get(position);
                        if (mediaPlayer == null && !message.isMusicLoaded()) {
                            pbMusicLoading.bringToFront();
                            pbMusicLoading.setVisibility(VISIBLE);
                            tvPlay.setText("");


                            // prepareAsync returns at once; the prepared listener receives this
                            // view, the outside listener, the position and the message, and the
                            // completion listener this view and the message.
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(message.getAttachmentImageUrl());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this, preparedListener, position, message));
                            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, message));
                        }
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        // Errors from the data source or player state are printed, and the row
                        // falls through to the loaded check below.
                        e.printStackTrace();
                    }

                    // The play control is enabled only once the message reports loaded; the glyph
                    // follows isSongPlaying, so a rebound row shows pause for a track still
                    // playing.
                    if (message.isMusicLoaded()) {
                        pbMusicLoading.setVisibility(GONE);
                        sbMusic.setEnabled(true);
                        tvPlay.setClickable(true);
                        if (message.isSongPlaying()) {
                            tvPlay.setText("\uf04c");
                        } else {
                            tvPlay.setText("\uf04b");
                        }
                    } else {
                        pbMusicLoading.bringToFront();
                        pbMusicLoading.setVisibility(VISIBLE);
                        sbMusic.setEnabled(false);
                        tvPlay.setClickable(false);
                        tvPlay.setText("");
                    }
                } else if (message.getFilePath() != null || ConversationUtils.isConversationCacheDataShowing()) {
                    // Local file or cached data: spinner and disabled seek bar; a failed send
                    // shows the retry glyph instead, which onClick turns into a resend.
                    rlAudioView.setVisibility(VISIBLE);
                    pbMusicLoading.bringToFront();
                    pbMusicLoading.setVisibility(VISIBLE);
                    sbMusic.setEnabled(false);
                    if (message.isMessageSendingFailed()) {
                        pbMusicLoading.setVisibility(GONE);
                        tvPlay.setText("\uf01e");
                    } else {
                        pbMusicLoading.bringToFront();
                        pbMusicLoading.setVisibility(VISIBLE);
                        tvPlay.setText("");
                    }
                } else {
                    rlAudioView.setVisibility(GONE);
                }

                break;

            case "location":

                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                locationView.setVisibility(VISIBLE);
                stickerView.setVisibility(GONE);
                gifView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }

                // The location image URL, when set, wins over the map URL.
                String imageUrl = message.getMapUrl();
                if (message.getLocationImageUrl() != null && !message.getLocationImageUrl().isEmpty()) {
                    imageUrl = message.getLocationImageUrl();
                }

                loadImage(imageUrl, false, false,
                        context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_width),
                        context.getResources().getDimensionPixelSize(R.dimen.conversation_message_image_height), message, pbLocationImageLoading, ivLocationThumbnail);

                // A missing or empty title falls back to the unnamed-location string.
                String locationTitle = context.getResources().getString(R.string.pm_unnamed_location);
                if(message.getLocationTitle() != null && !message.getLocationTitle().isEmpty()) {
                    locationTitle = message.getLocationTitle();
                }

                tvLocationTitle.setText(locationTitle);
                tvLocationDescription.setText(message.getLocationDescription());
                locationView.setOnClickListener(new LocationClick(this, message));
                break;

            // Unread divider: every content block hidden, only the divider shown.
            case "unread_message_id":
                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                stickerView.setVisibility(GONE);
                gifView.setVisibility(GONE);
                rlAudioView.setVisibility(GONE);
                rlPhotoView.setVisibility(GONE);
                rlVideoView.setVisibility(GONE);
                textMessageView.setVisibility(GONE);
                locationView.setVisibility(GONE);
                if (tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(VISIBLE);
                }

                break;

            default:
                if(richLinkLayout != null){
                    richLinkLayout.setVisibility(GONE);
                }

                if(textMessageView != null) {
                    textMessageView.setVisibility(GONE);
                }

                if(tvUnreadMessageView != null) {
                    tvUnreadMessageView.setVisibility(GONE);
                }
                break;
        }

        // A missing owner model or an empty display name shows the deleted-user string.
        if (tvMsgOwnerName != null) {
            tvMsgOwnerName.setTranslationX(0);
            String msgOwner;
            if (message.getMessageOwnerModel() != null && message.getMessageOwnerModel().getDisplayName() != null
                    && !message.getMessageOwnerModel().getDisplayName().isEmpty()) {
                msgOwner = message.getMessageOwnerModel().getDisplayName();
            } else {
                msgOwner = context.getResources().getString(R.string.pm_deleted_user);
            }
            tvMsgOwnerName.setText(msgOwner);
        }

        if (tvMsgTimeStamp != null) {
            tvMsgTimeStamp.setVisibility(VISIBLE);
            // The unread divider gets an empty time and keeps whatever status icon the view
            // already had.
            if (message.getAttachmentType().equals("unread_message_id")) {
                tvMsgTimeStamp.setText("");
            } else {
                String msgTimeStamp = ConversationDateUtils.formatTime(createdTimeStamp, context);
                tvMsgTimeStamp.setText(msgTimeStamp);

                // The default icon is tinted with the conversation background colour and stays for
                // other users' messages, when status display is off, and for status values outside
                // 0 to 3. mutate() gives this drawable its own state, so the tint does not spread
                // to other uses of the same resource.
                Drawable statusDrawable;
                statusDrawable = ContextCompat.getDrawable(context, R.drawable.pm_ic_schedule_24dp);
                statusDrawable.mutate();
                statusDrawable.setColorFilter(new
                        PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_conversation_background), PorterDuff.Mode.SRC_ATOP));

                if (message.getOwnerId().equals(currentUserId) && showMessageStatus) {
                    // 0 gives the schedule icon, 1 the sent icon and 2 the delivered icon, all in
                    // the secondary text colour; 3 gives the delivered icon in the theme button
                    // colour.
                    switch (message.getMessageStatus()) {
                        case 0:
                            statusDrawable = ContextCompat.getDrawable(context, R.drawable.pm_ic_schedule_24dp);
                            statusDrawable.mutate();
                            statusDrawable.setColorFilter(new
                                    PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_secondary_text_color), PorterDuff.Mode.SRC_ATOP));
                            break;

                        case 1:
                            statusDrawable = ContextCompat.getDrawable(context, R.drawable.pm_ic_status_sent_18dp);
                            statusDrawable.mutate();
                            statusDrawable.setColorFilter(new
                                    PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_secondary_text_color), PorterDuff.Mode.SRC_ATOP));
                            break;

                        case 2:
                            statusDrawable = ContextCompat.getDrawable(context, R.drawable.pm_ic_status_delivered_15dp);
                            statusDrawable.mutate();
                            statusDrawable.setColorFilter(new
                                    PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_secondary_text_color), PorterDuff.Mode.SRC_ATOP));
                            break;

                        case 3:
                            statusDrawable = ContextCompat.getDrawable(context, R.drawable.pm_ic_status_delivered_15dp);
                            statusDrawable.mutate();
                            statusDrawable.setColorFilter(new
                                    PorterDuffColorFilter(ContextCompat.getColor(context, R.color.themeButtonColor), PorterDuff.Mode.SRC_ATOP));
                            break;
                    }
                }

                // The icon sits at the end of the time text.
                tvMsgTimeStamp.setCompoundDrawablesWithIntrinsicBounds(null, null, statusDrawable, null);
            }
        }
    }

    /**
     * Fires only for tvPlay, and does nothing in multi-select. A failed send is resent with a
     * spinner shown; a loaded player toggles play and pause; anything else, such as a track still
     * preparing, is ignored. Errors are printed, not rethrown.
     */
    @Override
    public void onClick(View view) {

        try {
            if (!ConversationUtils.isConversationMultiSelect()) {
                if (message.isMessageSendingFailed()) {
                    tvPlay.setText("");
                    pbMusicLoading.bringToFront();
                    pbMusicLoading.setVisibility(VISIBLE);
                    retryListener.resend(message);
                } else if (message.isMusicLoaded() && mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        // playingIndex is static and shared by all rows; onPlay tells the listener
                        // this position has started.
                        ConversationMessageState.playingIndex = position;
                        playListener.onPlay(position);
                        message.setSongPlaying(true);
                        tvPlay.setText("\uf04c");
                        mediaPlayer.start();

                        // The duration is read from the message at each start, before the first
                        // progress refresh divides by it.
                        mediaDuration = 0;
                        mediaDuration = message.getDuration();
                        refreshMusicProgress();
                    } else {
                        ConversationMessageState.playingIndex = 0;
                        message.setSongPlaying(false);
                        mediaPlayer.pause();
                        tvPlay.setText("\uf04b");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached through requestDownload. With storage write permission it shows the progress ring,
     * marks the message downloading, which bind reads to restore the ring, and hands the position
     * to the download listener; without it, it asks the permission listener, if set, for that
     * position. bind must have run, since both listeners come from it.
     */
    private void startDownload() {

        if (PermissionsUtils.checkManifestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            tvDownload.setVisibility(GONE);
            pbDownload.setVisibility(VISIBLE);
            message.setDownloading(true);
            downloadListener.onDownload(position);
        } else {
            if (permissionListener != null) {
                permissionListener.requestPermission(position);
            }
        }
    }

    /**
     * Shows the given spinner on top, then loads with a grey placeholder; isSticker goes to the
     * loader, while isFeed goes only to ImageLoadCallback, which also gets the spinner and the
     * message.
     */
    private void loadImage(String imageUrl, boolean isFeed, boolean isSticker, int width, int height,
                           final Message message, final ProgressBar pbProgress, final ImageView imageView) {

        pbProgress.bringToFront();
        pbProgress.setVisibility(VISIBLE);

        imageLoader.setImageWithListener(imageUrl, isSticker, R.color.pm_grey, width, height, imageView,
                new ImageLoadCallback(this, pbProgress, isFeed, message));
    }

    /**
     * Writes the total and elapsed times and the seek-bar percentage, then, while playing, records
     * a MusicProgressRunnable in ConversationMessageState.progressRunnables under this view's
     * handler and posts it a second later. Once the player has stopped playing no new post is made
     * here.
     */
    private void refreshMusicProgress() {

        if (sbMusic != null) {
            tvBufferDuration.setVisibility(VISIBLE);
            tvDuration.setVisibility(VISIBLE);
            tvDuration.setText(ConversationDateUtils.formatDuration(mediaDuration));

            sbMusic.setEnabled(true);

            // Share of the track played: 45000 ms into 180000 ms gives 25. With mediaDuration 0
            // the float division yields NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progress = (int) ((mediaPlayer.getCurrentPosition() / (float) mediaDuration) * 100);
            if (mediaPlayer.isPlaying()) {
                // The elapsed label runs 300 ms ahead of the player position.
                tvBufferDuration.setText(ConversationDateUtils.formatDuration((mediaPlayer.getCurrentPosition() + 300)));
                // A computed 100 keeps the bar's current value instead of filling it.
                sbMusic.setProgress(progress == 100 ? sbMusic.getProgress() : progress);
                MusicProgressRunnable musicProgressRunnable = new MusicProgressRunnable(this);
                ConversationMessageState.progressRunnables.put(handler, musicProgressRunnable);
                handler.postDelayed(musicProgressRunnable, 1000);
            }
        }
    }

    /**
     * Removes earlier previews and hides the block, then for each URL in the body adds a preview
     * with placeholder meta, shows the block and starts a RichLinkLoadTask with the URL's index. A
     * body with no URL leaves the block hidden.
     */
    private void setIfRichLink(final ConversationMessageState adapter) {

        if(richLinkLayout.getChildCount() > 0) {
            richLinkLayout.removeAllViews();
        }

        richLinkLayout.setVisibility(GONE);

        final List<String> urlList;

        urlList = extractUrls(message);

        if (urlList != null && urlList.size() > 0 && richLinkLayout != null) {
            for (int i = 0; i < urlList.size(); i++) {
                RichLinkView richLinkView = new RichLinkView(context);
                RichLinkMeta richLinkData = new RichLinkMeta();
                richLinkData.setImage("http://images.example/wp-content/uploads/2019/10/Bild_Platzhalter.jpg");
                richLinkData.setTitle("Title");
                richLinkData.setDescription("Description");
                richLinkView.setLinkFromMeta(richLinkData);
                richLinkLayout.addView(richLinkView);
                richLinkLayout.setVisibility(VISIBLE);
                new RichLinkLoadTask(urlList.get(i), richLinkView, adapter, richLinkLayout, i).execute();
            }

        }
    }

    /**
     * Looks up stored preview meta for one URL on a background thread and fills its own preview on
     * the main thread; when nothing is stored it asks the preview to fetch the meta, passing this
     * task to the callback.
     */
    class RichLinkLoadTask extends AsyncTask<Void, Void, RichLinkEntity> {

        public LinearLayout container;
        public ConversationMessageState adapter;
        public RichLinkView richLinkView;
        public String url;
        public int index;

        public RichLinkLoadTask(String url, RichLinkView richLinkView, ConversationMessageState adapter, LinearLayout container, int index) {
            this.url = url;
            this.richLinkView = richLinkView;
            this.adapter = adapter;
            this.container = container;
            this.index = index;
        }

        /**
         * Runs on AsyncTask's background thread. A word written as two asterisks, a link and two
         * asterisks loses all four; a marker in the middle stays.
         */
        @Override
        public RichLinkEntity doInBackground(Void... voids) {

            // Markdown markers around the link are no part of it; those inside it are.
            url = url.replaceAll("^[*_~`]+|[*_~`]+$", "");

            RichLinkDatabase database = RichLinkDatabase.getInstance(context);
            // A null result sends onPostExecute to the fetch branch.
            return database.getDatabase().getDao().getByUrl(url);
        }

        /**
         * Runs on the main thread: the stored JSON is parsed with Gson into RichLinkMeta and
         * written into this task's own preview.
         */
        @Override
        public void onPostExecute(RichLinkEntity richLink) {
            super.onPostExecute(richLink);
            if (richLink != null) {
                final RichLinkMeta metaData = new Gson().fromJson(richLink.getMetaData(), RichLinkMeta.class);

                // This task's own preview, which a row bound again since has taken out.
                RelativeLayout progressLayout = richLinkView.findViewById(R.id.progresslayout);
                LinearLayout mainLayout = richLinkView.findViewById(R.id.mainLayout);
                SelectableRoundedImageView richLinkImage = richLinkView.findViewById(R.id.rich_link_image);
                TextView richLinkTitle = richLinkView.findViewById(R.id.rich_link_title);
                TextView richLinkDesp = richLinkView.findViewById(R.id.rich_link_desp);

                progressLayout.setVisibility(GONE);
                mainLayout.setVisibility(VISIBLE);

                RequestBuilder<Drawable> image;
                // A missing or empty image falls back to the group default picture.
                if (metaData.getImage() != null && !metaData.getImage().isEmpty()) {
                    image = Glide.with(context).load(metaData.getImage());
                } else {
                    image = Glide.with(context).load(context.getResources().getDrawable(R.drawable.pm_group_default_image));
                }
                image.into(richLinkImage);

                richLinkTitle.setText(metaData.getTitle());
                richLinkDesp.setText(metaData.getDescription());
                // setLink gets the URL with its outer markers removed.
                richLinkView.setLink(url);

                Log.e("MetaData", richLink.getMetaData().toString());
            } else {
                richLinkView.fetchMetaData(url, new RichLinkFetchCallback(ConversationMessageView.this, this));
            }
        }
    }

    /**
     * Inserts one preview entry on a background thread, then on the main thread asks the adapter
     * to refresh the row at this view's position.
     */
    class RichLinkSaveTask extends AsyncTask<Void, Void, Void> {

        public RichLinkEntity richLink;
        public ConversationMessageState adapter;

        public RichLinkSaveTask(RichLinkEntity richLink, ConversationMessageState adapter) {
            this.richLink = richLink;
            this.adapter = adapter;
        }

        @Override
        public Void doInBackground(Void... voids) {
            RichLinkDatabase database = RichLinkDatabase.getInstance(context);
            database.getDatabase().getDao().insert(richLink);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // position is read when the insert finishes, not when the task was made.
            adapter.notifyItemChanged(ConversationMessageView.this.position);
        }
    }

    /**
     * When the row leaves the window while the conversation is still visible, playing audio is
     * paused and its state reset, so a rebind shows the play glyph; when the conversation is not
     * visible the player is left alone. Errors are printed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if(ConversationUtils.isConversationVisible()) {
                if (mediaPlayer != null) {
                    if (message != null && message.isMusicLoaded() && message.isSongPlaying() && mediaPlayer.isPlaying()) {
                        ConversationMessageState.playingIndex = 0;
                        message.setSongPlaying(false);
                        mediaPlayer.pause();
                        tvPlay.setText("\uf04b");
                    }
                }
            }

        }  catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private List<String> extractUrls(Message message) {

        List<String> containedUrls = new ArrayList<>();
        String[] words = message.getBody().split("\\s+");
        Pattern pattern = Patterns.WEB_URL;

        for (String word : words) {
            if (pattern.matcher(word).find()) {

                if (!word.toLowerCase().contains("http://") && !word.toLowerCase().contains("https://")) {
                    word = "http://" + word;
                }
                containedUrls.add(word);
            }
        }

        return containedUrls;
    }


    /**
     * Same scan as parseMarkdown, but the result goes into textView; the caller must reset
     * spannableBuilder and markupBuffer first, or the text lands after earlier output.
     */
    private void setMarkdownText(String markdown, TextView textView){
        // Triple backticks collapse to one, so a fenced run is styled like inline code.
        markdown = markdown.replaceAll("```", "`");
        for (int i = 0; i < markdown.length(); i++) {
            if (markdown.charAt(i) == '*' || markdown.charAt(i) == '_' || markdown.charAt(i) == '~' || markdown.charAt(i) == '`') {
                if (pendingMarker == null) {
                    pendingMarker = markdown.charAt(i);
                    markupBuffer.append(markdown.charAt(i));
                } else {
                    if (markdown.charAt(i) == pendingMarker) {
                        markupBuffer.append(markdown.charAt(i));
                        applyMarkdownSpan();
                    } else {
                        markupBuffer.append(markdown.charAt(i));
                    }
                }
            } else if (pendingMarker == null) {
                spannableBuilder.append(markdown.charAt(i));
            } else {
                markupBuffer.append(markdown.charAt(i));
            }
        }
        if (markupBuffer.length() > 0) {
            pendingMarker = null;
            spannableBuilder.append(markupBuffer);
            markupBuffer.setLength(0);
        }
        textView.setText(spannableBuilder);
    }

    /**
     * Scans data once, copying plain text to spannableBuilder and gathering each marked run in
     * markupBuffer. A marker opens a run when none is open and closes it only when the same
     * character returns; a different marker inside is kept as text. So "*a _b_ c*" gives bold "a
     * _b_ c", and "a *b* _c" gives "a ", bold "b", then plain " _c", since the last run never
     * closes.
     */
    private SpannableStringBuilder parseMarkdown(String data) {
        data = data.replaceAll("```", "`");
        for (int i = 0; i < data.length(); i++) {
            if (data.charAt(i) == '*' || data.charAt(i) == '_' || data.charAt(i) == '~' || data.charAt(i) == '`') {
                if (pendingMarker == null) {
                    pendingMarker = data.charAt(i);
                    markupBuffer.append(data.charAt(i));
                } else {
                    if (data.charAt(i) == pendingMarker) {
                        markupBuffer.append(data.charAt(i));
                        applyMarkdownSpan();
                    } else {
                        markupBuffer.append(data.charAt(i));
                    }
                }
            } else if (pendingMarker == null) {
                spannableBuilder.append(data.charAt(i));
            } else {
                markupBuffer.append(data.charAt(i));
            }
        }
        // An unclosed run is appended unstyled with its opening marker, and pendingMarker is
        // cleared so the next scan starts with no run open.
        if (markupBuffer.length() > 0) {
            pendingMarker = null;
            spannableBuilder.append(markupBuffer);
            markupBuffer.setLength(0);
        }

        return spannableBuilder;
    }

    /**
     * Called only when markupBuffer holds an opening marker, text and the same closing marker,
     * since both scanners call it only then; it drops both markers, styles the rest as bold,
     * italic, strikethrough or monospace for *, _, ~ and `, appends it, and clears the run and the
     * marker.
     */
    private void applyMarkdownSpan() {
        SpannableString spannableString;
        CharacterStyle spanType;

        /* Bold */
        if (pendingMarker == '*') {
            markupBuffer.deleteCharAt(0);
            markupBuffer.deleteCharAt(markupBuffer.length() - 1);
            spannableString = new SpannableString(markupBuffer.toString());
            spanType = new StyleSpan(Typeface.BOLD);
        }
        /* Italics */
        else if (pendingMarker == '_') {
            markupBuffer.deleteCharAt(0);
            markupBuffer.deleteCharAt(markupBuffer.length() - 1);
            spannableString = new SpannableString(markupBuffer.toString());
            spanType = new StyleSpan(Typeface.ITALIC);
        }
        /* Strikethrough */
        else if (pendingMarker == '~') {
            markupBuffer.deleteCharAt(0);
            markupBuffer.deleteCharAt(markupBuffer.length() - 1);
            spannableString = new SpannableString(markupBuffer.toString());
            spanType = new StrikethroughSpan();
        }
        /* Code */
        else if (pendingMarker == '`') {
            markupBuffer.deleteCharAt(0);
            markupBuffer.deleteCharAt(markupBuffer.length() - 1);
            spannableString = new SpannableString(markupBuffer.toString());
            spanType = new TypefaceSpan("monospace");
        } else {
            return;
        }

        // The span covers the whole run that remains, from 0 to its length after the markers were
        // removed.
        spannableString.setSpan(spanType,
                                   0,
                                   markupBuffer.length(),
                                   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableBuilder.append(spannableString);
        markupBuffer.setLength(0);
        pendingMarker = null;
    }
}
