package com.norrerex.uisdk.interfaces;

import com.norrerex.apisdk.model.Message;

/**
 * A tap on the media of the row at position (the gif badge), to show it.
 */
public interface MediaClickListener {
    void onMediaClick(int position, Message message);
}
