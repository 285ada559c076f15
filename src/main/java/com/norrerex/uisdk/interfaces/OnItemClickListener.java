package com.norrerex.uisdk.interfaces;

/**
 * Lets an adapter report a tapped row by its position without knowing the screen.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
