package com.norrerex.uisdk.interfaces;

/**
 * Lets an adapter report a long-pressed row by its position, e.g. to show its option menu.
 */
public interface OnLongClickListener {
    void onLongClick(int position);
}
