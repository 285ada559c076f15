/*
 * Completion handler for a mark-as-read PUT request. When the response is successful, it publishes
 * the call id over MQTT on users/<currentUserId>/call/markAsRead. A failed response publishes
 * nothing, and a JSON error is only printed.
 */
package app.calls.api;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.RequestResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAsReadHandler implements CompletionHandler
{
    public final String callId;

    public MarkAsReadHandler(CallApiClient apiClient, String callId)
    {
        this.callId = callId;
    }

    @Override
    public void onComplete(Object response, NorrerexError error)
    {
        // The error argument is not consulted; success is judged only from the response object.
        RequestResponse requestResponse = (RequestResponse) response;
        if (requestResponse.isSuccessful())
        {
            JSONObject callData = new JSONObject();
            try
            {
                callData.put("callId", callId);
                Norrerex.publishMqttData("users/" +
                                Norrerex.getInstance().getCurrentUserId() + "/call/markAsRead",
                        callData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
