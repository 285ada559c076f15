package com.norrerex.uisdk;

/**
 * Values shared by the UI SDK screens.
 */
public final class Constants {
    /**
     * Action keys of the long-press menu of a call-log row; OptionMenuUtils shows each with its
     * label and hands the key back to OnOptionClickListener.
     */
    public static final String[] RECENT_CALL_OPTIONS = {"delete"};
}
