/*
 * Downloads an attachment on AsyncTask's worker thread, writing it in 8 KB chunks. Each chunk
 * publishes the percent done, and on the main thread that percent goes into the message and its
 * row is redrawn. When the task ends, the message's download state is cleared and a toast names
 * the saved file or reports the failure.
 */
package com.norrerex.uisdk.conversation;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.uisdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a message's attachment in the app's Downloads folder, its row showing the percent done.
 */
public class AttachmentDownloadTask extends AsyncTask<Void, Integer, File> {
    public final ConversationActivity activity;
    public final Message message;
    public final File folder;

    public AttachmentDownloadTask(ConversationActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
        // The app's own external Downloads folder.
        folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    protected File doInBackground(Void... voids) {
        String url = message.getAttachmentImageUrl();
        // The file takes its name from the URL's last path segment.
        File file = new File(folder, Uri.parse(url).getLastPathSegment());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length; progress is then not reported.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // For example, 4096 bytes done of 8192 gives 4096 * 100 / 8192 = 50.
                        publishProgress((int) (done * 100 / length));
                    }
                }
            } finally {
                connection.disconnect();
            }
            return file;
        } catch (IOException e) {
            Logcat.e("ConversationActivity", "Download of " + url + " failed: " + e);
            // A partly written file is removed, and null signals failure to onPostExecute.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        message.downloadProgress = values[0];
        refresh();
    }

    @Override
    protected void onPostExecute(File file) {
        message.setDownloading(false);
        message.downloadProgress = 0;
        refresh();
        Toast.makeText(activity, file != null ? activity.getString(R.string.pm_download_saved, file.getName())
                : activity.getString(R.string.pm_download_failed), Toast.LENGTH_SHORT).show();
    }

    void refresh() {
        // The row is looked up by the message each time, since its position may have changed; a
        // message no longer listed is skipped.
        int position = activity.messages.indexOf(message);
        if (position >= 0) {
            activity.adapter.notifyItemChanged(position);
        }
    }
}
