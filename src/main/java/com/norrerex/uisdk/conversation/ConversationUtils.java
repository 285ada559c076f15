package com.norrerex.uisdk.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norrerex.apisdk.model.User;

/**
 * Entry points into the conversation screen for the other modules, and the screen's state that
 * its rows read.
 */
public class ConversationUtils {

    /** Whether the conversation screen is in front; a row leaving the list then pauses its audio. */
    public static boolean conversationVisible;
    /** Whether rows are being selected; taps on media then select instead of opening. */
    public static boolean conversationMultiSelect;
    /** Whether cached rows are shown until the server's arrive; their audio is not loaded. */
    public static boolean conversationCacheDataShowing;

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

    public static boolean isConversationVisible() {
        return conversationVisible;
    }

    public static boolean isConversationMultiSelect() {
        return conversationMultiSelect;
    }

    public static boolean isConversationCacheDataShowing() {
        return conversationCacheDataShowing;
    }

    /**
     * Shows an image, gif or video of a message in the viewer the device has for its type.
     */
    public static void showMedia(Context context, String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
