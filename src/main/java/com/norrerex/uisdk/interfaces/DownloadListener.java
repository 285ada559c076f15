package com.norrerex.uisdk.interfaces;

/**
 * Downloads the attachment of the row at position; the row already shows its progress.
 */
public interface DownloadListener {
    void onDownload(int position);
}
