package com.norrerex.uisdk.contacts;

import android.view.View;

import com.norrerex.apisdk.model.User;

/**
 * Set by a host app on a ContactAdapter to act on a tap on a row's photo, e.g. to show the
 * profile; name and color let it draw the initials while the photo loads.
 */
public interface OnContactProfileClickListener {
    void onProfileClick(String displayName, int profileColor, View sharedView, User user);
}
