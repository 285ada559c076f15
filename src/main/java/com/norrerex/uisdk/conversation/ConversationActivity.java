package com.norrerex.uisdk.conversation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Member;
import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.api.NorrerexApi;
import com.norrerex.apisdk.network.api.NorrerexApiClient;
import com.norrerex.apisdk.network.services.query.ConversationQuery;
import com.norrerex.callsdk.NorrerexCall;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.conversation.adapter.ConversationMessageState;
import com.norrerex.uisdk.interfaces.CallbackListener;
import com.norrerex.uisdk.interfaces.DownloadListener;
import com.norrerex.uisdk.interfaces.MediaClickListener;
import com.norrerex.uisdk.interfaces.MembersProvider;
import com.norrerex.uisdk.interfaces.MessageRetryListener;
import com.norrerex.uisdk.interfaces.PermissionListener;
import com.norrerex.uisdk.interfaces.ResendListener;
import com.norrerex.uisdk.utils.PermissionsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The conversation with one user, given as the "user" extra: its latest messages, oldest at the
 * top, in ConversationMessageView rows, with an unread marker above the first message of the user
 * not read yet. It answers the rows' taps: retry, download, media, quote and call back.
 */
public class ConversationActivity extends AppCompatActivity implements CallbackListener, DownloadListener,
        MediaClickListener, MembersProvider, MessageRetryListener, PermissionListener, ResendListener {
    static final int STORAGE_REQUEST = 17;
    /** The latest messages shown. */
    static final int PAGE_SIZE = 50;
    /** The current user's one-to-one conversations searched for the one with the user. */
    static final int CONVERSATIONS_SEARCHED = 100;

    public User user;
    public Conversation conversation;
    public final List<Message> messages = new ArrayList<>();
    public NorrerexApi apiClient;
    public RecyclerView recyclerView;
    public ConversationMessageState adapter;
    public boolean messagesLoaded;
    /** The row whose download waits for the storage permission; NO_POSITION when none. */
    public int pendingDownload = RecyclerView.NO_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_conversation);
        recyclerView = findViewById(R.id.rvMessages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationMessageState(this, messages);
        recyclerView.setAdapter(adapter);
        apiClient = new NorrerexApiClient(this);
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            setTitle(user.getDisplayName());
            apiClient.getConversationsList(new ConversationQuery.Builder().isGroup(false).setInclude("membersList")
                    .setLimit(CONVERSATIONS_SEARCHED).build(), new ConversationLoadHandler(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConversationUtils.conversationVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConversationUtils.conversationVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    /**
     * The conversation with the user was found: its messages are read.
     */
    public void showConversation(Conversation conversation) {
        this.conversation = conversation;
        apiClient.getMessages(conversation.getConversationId(), 0, PAGE_SIZE, new MessagesLoadHandler(this));
    }

    public void showMessages(List<Message> page) {
        messages.clear();
        messages.addAll(page);
        String currentUserId = Norrerex.getInstance().getCurrentUserId();
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (!currentUserId.equals(message.getOwnerId()) && message.getMessageStatus() < 3) {
                Message marker = new Message();
                marker.type = "unread_message_id";
                // Dated as the message below it, so it stands under that day's header.
                marker.createdAt = message.createdAt;
                messages.add(i, marker);
                break;
            }
        }
        messagesLoaded = true;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    @Override
    public Map<String, Member> getMembers() {
        return conversation == null ? Collections.<String, Member>emptyMap() : conversation.getMembersListMap();
    }

    @Override
    public void onCallBack(Message message) {
        String type = message.getMetaMessageType().equals("meta_call_video_missed") ? "video" : "voice";
        NorrerexCall.getInstance().initiateCall(type, user);
    }

    @Override
    public void resend(Message message) {
        apiClient.sendMessage(conversation.getConversationId(), message, new ResendHandler(this, message));
    }

    @Override
    public void onDownload(int position) {
        adapter.notifyItemChanged(position);
        new AttachmentDownloadTask(this, messages.get(position)).execute();
    }

    @Override
    public void requestPermission(int position) {
        pendingDownload = position;
        PermissionsUtils.requestForManifestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_REQUEST && pendingDownload >= 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            messages.get(pendingDownload).setDownloading(true);
            onDownload(pendingDownload);
        }
        pendingDownload = RecyclerView.NO_POSITION;
    }

    @Override
    public void onMediaClick(int position, Message message) {
        ConversationUtils.showMedia(this, message.getGifStickerUrl(), "image/gif");
    }

    /**
     * Scrolls to the quoted message when it is among the shown ones.
     */
    @Override
    public void onQuoteClick(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id != null && messages.get(i).id.equals(message.quotedMessage.id)) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }
}
