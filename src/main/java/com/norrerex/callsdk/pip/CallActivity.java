/*
 * Shows who the call is with, then makes sure the app may draw over other apps and has its runtime
 * permissions before handing the call to VideoService. onCreate reads the call model from
 * CallInfoStore, ends at once when the type or channel is missing, fills in the picture and name,
 * and checks the overlay permission on API 23 and up. Without it a dialog leads to the system
 * settings screen, and onActivityResult with request code 74 checks again. startOrResumeCall
 * either rejoins a running VideoService or goes through startCallService, which asks for one
 * runtime permission per pass and is called again from onRequestPermissionsResult until every
 * permission is granted or one is refused. Every successful path ends in finish or terminateCall,
 * so the screen lives only while permissions are settled.
 */
package com.norrerex.callsdk.pip;

import app.call.CallManager;
import app.calls.list.model.VoiceVideoCallModel;
import app.call.pip.DismissAndFinishListener;
import app.call.pip.DismissWithFlagListener;
import app.sdk.call.store.CallInfoStore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.R;
import com.norrerex.callsdk.R2;
import com.norrerex.uisdk.NorrerexMainActivity;
import com.norrerex.uisdk.ui.CircularImageView;
import com.norrerex.uisdk.utils.NorrerexUtils;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;
import com.norrerex.uisdk.utils.ImageLoader;
import com.norrerex.uisdk.utils.PermissionsUtils;

/**
 * This activity will show for asking SYSTEM_ALERT_WINDOW permission.
 * This permission is treated as granted for API < 23.
 */
public class CallActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the helpers, the image loader and the dialog builder all
     * take it.
     */
    public Context context;

    /**
     * Built on the first call to showOverlayPermissionDialog and shown again on later calls, so
     * repeated denials reuse the same dialog.
     */
    public AlertDialog alertDialog;

    // call info
    public User user;

    //  call type
    public String callType;

    /**
     * Created in onCreate and used only for the profile picture.
     */
    public ImageLoader imageLoader;

    @BindView(R2.id.callOptionsView)
    public View callOptionsView;

    @BindView(R2.id.callPickOrCancelView)
    public View callPickCancelView;

    @BindView(R2.id.user_image_view)
    public CircularImageView ivUserImage;

    @BindView(R2.id.user_name_view)
    public TextView tvUserName;

    /**
     * A Chronometer used as the status line; onCreate hides it because this screen shows no
     * running call.
     */
    @BindView(R2.id.status)
    public Chronometer tvCallStatus;

    // call controller with initial call event action
    public CallManager callController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bind, since binding looks the views up in it and fails
        // when a required one is missing.
        setContentView(R.layout.pm_activity_voice_video_call);
        ButterKnife.bind(this);


        // Lets the screen wake and show above the lock screen, so the call can be seen without
        // unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The call buttons and timer are hidden; only the picture and name stay visible.
        callPickCancelView.setVisibility(View.GONE);
        callOptionsView.setVisibility(View.GONE);
        tvCallStatus.setVisibility(View.GONE);

        context = this;
        imageLoader = new ImageLoader(context);
        // callController has to be set before the check below, because the early exit calls
        // terminateCall, which uses it.
        callController = CallManager.getInstance(context);


        // get call info
        VoiceVideoCallModel callInfo = CallInfoStore.getCallModel(context);

        // A missing model, or an empty call type or channel name, means there is no call to show,
        // so the screen ends without marking the call as cancelled.
        if (callInfo == null
                || callInfo.callType == null
                || callInfo.callType.isEmpty()
                || callInfo.channelName == null
                || callInfo.channelName.isEmpty()) {
            terminateCall(false);
            return;
        }


        user = callInfo.user;
        callType = callInfo.callType;

        // The picture URL is used only when it is non-empty, not the text "null", and the receiver
        // has not blocked the user; otherwise the view shows the display name as text with the
        // profile colour.
        if (user.getProfileImageUrl() != null
                && !user.getProfileImageUrl().isEmpty()
                && !user.getProfileImageUrl().equals("null")
                && !user.isBlockedByReceiver()) {
            ivUserImage.hideText();
            imageLoader.setUserImage(user.getProfileImageUrl(), ivUserImage);
        } else {
            ivUserImage.showText(user.getDisplayName(), user.getProfileColor());
        }

        tvUserName.setText(user.getDisplayName().trim());


        // CHECK Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the overlay permission counts as granted, so both else branches go
            // straight on.
            if (!Settings.canDrawOverlays(this)) {
                // create dialog and show
                showOverlayPermissionDialog();
            } else {
                // start video service
                startOrResumeCall();
            }
        } else {
            // start video service, as got permission
            startOrResumeCall();
        }

    }

    /**
     * This method will terminate the call and close this screen, removing the task
     * from recent apps when neither the messenger nor the app is active.
     *
     * @param callCancelled - flag to indicate if call is being cancelled.
     */
    public final void terminateCall(boolean callCancelled) {

        // The log records the three values that decide how the screen closes.
        NorrerexUtils norrerexUtils = NorrerexUtils.getInstance();
        Logcat.d(CallActivity.class, "terminateCall, IS_MESSENGER_ACTIVE: "
                + NorrerexMainActivity.IS_MESSENGER_ACTIVE + ","
                + "isAppActive : " + norrerexUtils.isAppActive()
                + ", isTaskRoot(): " + isTaskRoot());

        // The notification is cancelled before any of the closing paths below.
        callController.cancelCallNotification(callCancelled);

        // When the messenger screen or the app is active, a plain finish returns the user to it.
        if (NorrerexMainActivity.IS_MESSENGER_ACTIVE || norrerexUtils.isAppActive()) {
            finish();
        } else {
            // Otherwise the task should leave the recents list: from Lollipop on a root activity
            // can remove its own task, and in any other case the dummy activity is started with
            // NEW_TASK and CLEAR_TASK, which clear the target task first, while
            // EXCLUDE_FROM_RECENTS keeps it out of the list; the dummy finishes in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTaskRoot()) {
                finishAndRemoveTask();
            } else {
                Intent intent = new Intent(context, ExitAndRemoveFromRecentAppsDummyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens this package's overlay permission page; request code 74 must match the check in
     * onActivityResult.
     */
    public final void launchOverlaySettings() {
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), 74);
    }

    /**
     * This method will start call service or resume call service.
     */
    public final void startOrResumeCall() {
        // check if service is running or not
        if (GlobalFunctionsUtil.isMyServiceRunning(context, VideoService.class)) {
            // resume ongoing call
            callController.joinOngoingCall("call_event_open");
            // A running VideoService already holds the call views, so after it is asked to rejoin
            // with the open event this screen is no longer needed.
            finish();
        } else {
            startCallService();
        }
    }

    /**
     * This method will start call service
     */
    public final void startCallService() {

        // Set when any needed permission is missing. Each pass requests only one permission and
        // onRequestPermissionsResult calls this method again. For example, a video call with the
        // camera granted but audio missing requests RECORD_AUDIO with code 13, and the next pass
        // checks storage.
        boolean isPermissionDenied = false;
        // check RECORD_AUDIO and CAMERA permission for android 6.0+ devices
        if (callType.equals("video")) {
            if (!PermissionsUtils.checkManifestPermission(context, Manifest.permission.RECORD_AUDIO)
                    || !PermissionsUtils.checkManifestPermission(context, Manifest.permission.CAMERA)
                    || !PermissionsUtils.checkManifestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isPermissionDenied = true;
                // Order of requests for video: camera (code 23), then audio (13), then storage
                // (3).
                if (!PermissionsUtils.checkManifestPermission(context, Manifest.permission.CAMERA)) {
                    PermissionsUtils.requestForManifestPermission(context, Manifest.permission.CAMERA, 23);
                } else if (!PermissionsUtils.checkManifestPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    PermissionsUtils.requestForManifestPermission(context, Manifest.permission.RECORD_AUDIO, 13);
                } else {
                    PermissionsUtils.requestForManifestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
                }
            }
        } else {
            // voice call
            if (!PermissionsUtils.checkManifestPermission(context, Manifest.permission.RECORD_AUDIO)) {
                // A voice call needs only the microphone.
                isPermissionDenied = true;
                PermissionsUtils.requestForManifestPermission(context, Manifest.permission.RECORD_AUDIO, 13);
            }
        }
        // The service starts, and the screen finishes, only on a pass where nothing was missing.
        if (!isPermissionDenied) {
            // all required permissions granted, start the call service
            context.startService(new Intent(context, VideoService.class));
            finish();
        }
    }

    public final void showOverlayPermissionDialog() {
        // Later calls skip building and just show the stored dialog again.
        if (alertDialog == null) {
            AlertDialog.Builder builder;
            // From Lollipop on the dialog uses the SDK's custom dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(context, R.style.Norrerex_Theme_CustomDialog);
            else {
                builder = new AlertDialog.Builder(context);
            }
            String allow = context.getResources().getString(R.string.pm_allow);
            String title = context.getResources().getString(R.string.pm_draw_over_other_app);
            String message = context.getResources().getString(R.string.pm_draw_message);
            String cancel = context.getResources().getString(R.string.pm_cancel);
            builder.setTitle(title);
            builder.setMessage(message);

            // Both listeners receive this activity, which they can pass to the static accessors at
            // the end of the class.
            builder.setPositiveButton(allow, new DismissAndFinishListener(this));
            builder.setNegativeButton(cancel, new DismissWithFlagListener(this));

            alertDialog = builder.create();
            // With cancelling and outside touches turned off, the dialog closes only through its
            // two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay settings request is handled; the result code is ignored and the
        // permission is read again.
        if (requestCode == 74) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // create dialog and show it
                    showOverlayPermissionDialog();
                } else {
                    // start video call service, 'cause draw over other apps permission granted
                    startOrResumeCall();
                }
            } else {
                // Below API 23 no overlay check is needed.
                startOrResumeCall();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Codes 23, 3 and 13 are the ones startCallService uses; 21 takes the same path. Only the
        // first result is read, which matches one permission per request. An empty array, as on a
        // cancelled request, counts as a denial and ends the call without marking it cancelled.
        switch (requestCode) {
            case 23:
            case 3:
            case 13:
            case 21: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue starting the call service
                    startCallService();
                } else {
                    // permission was denied, end the call
                    terminateCall(false);
                }
                break;
            }
        }
    }


    // Accessors used by the overlay permission dialog's listeners.
    public static void requestOverlayPermission(CallActivity activity) {
        // Forwards to the instance method; the settings result comes back through
        // onActivityResult.
        activity.launchOverlaySettings();
    }

    public static void terminateCallFromActivity(CallActivity activity, boolean callCancelled) {
        activity.terminateCall(callCancelled);
    }
}
