package com.norrerex.uisdk.contacts;

import com.norrerex.uisdk.conversation.ConversationUtils;
import com.norrerex.uisdk.interfaces.OnItemClickListener;

public class OpenConversationListener implements OnItemClickListener {

    public final ContactAdapter adapter;

    public OpenConversationListener(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(int position) {
        // A tapped contact opens the conversation with them; while rows are being selected a tap
        // only selects.
        if (!adapter.selectionEnabled) {
            ConversationUtils.startConversationActivity(adapter.context, adapter.users.get(position));
        }
    }
}
