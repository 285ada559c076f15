/*
 * Once a bitmap loads, sets it as the large icon on the manager's notification builder and posts
 * the rebuilt notification.
 */
package app.call;

import android.graphics.Bitmap;

import com.norrerex.uisdk.interfaces.OnBitmapLoadListener;

public class NotificationIconLoadListener implements OnBitmapLoadListener {
    public final CallManager callManager;

    public NotificationIconLoadListener(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        CallManager.getNotificationBuilder(callManager).setLargeIcon(bitmap);
        // Posting again under the same id 9364 replaces the notification already shown rather than
        // adding a second one.
        CallManager.getNotificationManager(callManager).notify(9364, CallManager.getNotificationBuilder(callManager).build());
    }
}
