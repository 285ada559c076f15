package com.norrerex.uisdk.interfaces;

/**
 * Lets an adapter report a tap on its retry row, shown after a failed page load.
 */
public interface OnRetryClickListener {
    void onRetryClicked(int position);
}
