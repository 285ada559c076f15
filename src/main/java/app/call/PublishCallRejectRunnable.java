/*
 * Rejects a call over MQTT and then sends the call response for it, but only while the stored call
 * model shows the call was not picked up.
 */
package app.call;

import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.Norrerex;

import org.json.JSONObject;

public class PublishCallRejectRunnable implements Runnable {
    public final CallManager callManager;
    public final String userId;
    public final boolean busy;
    public final String callId;

    public PublishCallRejectRunnable(CallManager callManager, String userId, boolean busy, String callId) {
        this.callManager = callManager;
        this.userId = userId;
        this.busy = busy;
        this.callId = callId;
    }

    @Override
    public void run() {
        if (!CallInfoStore.getCallModel(CallManager.getContext(callManager)).isCallPickedUp) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("requesterId", CallManager.getNorrerex(callManager).getCurrentUserId());
                jsonObject.put("userId", userId);
                jsonObject.put("busy", busy);
                jsonObject.put("deviceType", "android");
                // The topic uses callId, so callId 42 publishes to calls/42/reject.
                Norrerex.publishMqttData("calls/" + callId + "/reject", jsonObject);
                // This shares the try block with the publish, so if building or publishing the
                // message throws, no call response is sent.
                CallManager.getRequestHelper(callManager).sendCallResponse(callId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
