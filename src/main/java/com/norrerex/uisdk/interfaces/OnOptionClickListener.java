package com.norrerex.uisdk.interfaces;

/**
 * Receives the option chosen in an OptionMenuUtils menu: the row position the menu was shown for
 * and the chosen action key.
 */
public interface OnOptionClickListener {
    void onOptionClick(int position, String action);
}
