package app.call;

import android.graphics.Bitmap;

import com.norrerex.uisdk.interfaces.OnBitmapLoadListener;

public class NotificationIconLoadListener implements OnBitmapLoadListener {
    public final CallManager engine;

    public NotificationIconLoadListener(CallManager engine) {
        this.engine = engine;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        CallManager.getNotificationBuilder(engine).setLargeIcon(bitmap);
        // Posts again under the same id, 9364, so the shown notification is replaced by one with
        // the large icon.
        CallManager.getNotificationManager(engine).notify(9364, CallManager.getNotificationBuilder(engine).build());
    }
}
