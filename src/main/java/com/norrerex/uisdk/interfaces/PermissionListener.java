package com.norrerex.uisdk.interfaces;

/**
 * The row at position needs the storage permission to download; asked by the screen, which can
 * show the request and receive its answer.
 */
public interface PermissionListener {
    void requestPermission(int position);
}
