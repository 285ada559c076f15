/*
 * Forwards a tap on a row's download icon to ConversationMessageView.requestDownload, passing the
 * row view it was built for.
 */
package com.norrerex.uisdk.conversation.view;

import android.view.View;

/**
 * The download icon of an image.
 */
public class DownloadClick implements View.OnClickListener {
    public final ConversationMessageView view;

    public DownloadClick(ConversationMessageView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ConversationMessageView.requestDownload(view);
    }
}
