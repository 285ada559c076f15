package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.google.gson.Gson;
import com.norrerex.uisdk.richlink.RichLinkListener;
import com.norrerex.uisdk.richlink.RichLinkMeta;
import com.norrerex.uisdk.richlinkdatabase.RichLinkEntity;

/**
 * A link's page was read: its preview is cached, and the row bound again shows it from the cache.
 * A page that cannot be read leaves no preview.
 */
public class RichLinkFetchCallback implements RichLinkListener {
    public final ConversationMessageView view;
    public final ConversationMessageView.RichLinkLoadTask task;

    public RichLinkFetchCallback(ConversationMessageView view, ConversationMessageView.RichLinkLoadTask task) {
        this.view = view;
        this.task = task;
    }

    @Override
    public void onSuccess(RichLinkMeta meta) {
        view.new RichLinkSaveTask(new RichLinkEntity(task.url, new Gson().toJson(meta)), task.adapter).execute();
    }

    @Override
    public void onError(Exception e) {
        task.richLinkView.setVisibility(View.GONE);
    }
}
