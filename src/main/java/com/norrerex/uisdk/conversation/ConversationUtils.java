package com.norrerex.uisdk.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norrerex.apisdk.model.User;

/**
 * Entry points into the conversation screen for the other modules.
 */
public class ConversationUtils {

    /**
     * Opens the one-to-one conversation with user. From a non-Activity context (a service, the
     * application) the screen needs a new task to start at all.
     */
    public static void startConversationActivity(Context context, User user) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("user", user);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
