/*
 * Builds a geo URI from the message's coordinates and its title, when it has one, and starts
 * whichever activity handles ACTION_VIEW for it, from the row's context.
 */
package com.norrerex.uisdk.conversation.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norrerex.apisdk.model.Message;

import java.util.Locale;

/**
 * A tap on a location opens it in the device's map app, marked with its title.
 */
public class LocationClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final Message message;

    public LocationClick(ConversationMessageView view, Message message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Locale.US keeps the decimal separator a dot; a comma locale would give
        // "52,500000,13,400000" and break the pair. %f always prints six decimals.
        String point = String.format(Locale.US, "%f,%f", message.latitude, message.longitude);
        String title = message.getLocationTitle() == null ? "" : "(" + message.getLocationTitle() + ")";
        Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + title));
        ConversationMessageView.contextOf(view).startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
