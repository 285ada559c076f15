/*
 * Turns the raw recent-calls reply into a CallHistoryResponse for the caller's handler. If there
 * is no error and the JSONObject is non-empty, each element of its response array becomes a
 * CallLog. An error is passed on with a null result, and any other reply yields an empty list.
 */
package app.calls.api;

import app.calls.response.CallHistoryResponse;
import app.calls.list.model.CallLog;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentCallsHandler implements CompletionHandler
{
    public final CompletionHandler handler;

    public RecentCallsHandler(CallApiClient apiClient, CompletionHandler completionHandler)
    {
        handler = completionHandler;
    }

    @Override
    public void onComplete(Object response, NorrerexError error)
    {
        // The raw response is a JSONObject; an empty object with no error is an empty list.
        JSONObject callHistoryResp = (JSONObject) response;
        if (error == null && callHistoryResp != null && callHistoryResp.length() > 0)
        {
            List<CallLog> callLogs = new ArrayList<>();
            // The entries are read from the array under the response key, in server order.
            JSONArray jsonArray = callHistoryResp.optJSONArray("response");

            for (int index = 0; index < jsonArray.length(); index++)
            {
                JSONObject callObject = jsonArray.optJSONObject(index);
                CallLog callLog = new CallLog(callObject);
                callLogs.add(callLog);
            }
            handler.onComplete(new CallHistoryResponse(callLogs), null);
        }
        else if (error != null)
        {
            // An error is forwarded even when a body also arrived, because the first branch
            // requires error to be null.
            handler.onComplete(null, error);
        }
        else
        {
            // A null response with no error also ends here, so on success the caller always gets a
            // list, never null.
            handler.onComplete(new CallHistoryResponse(new ArrayList<CallLog>()), null);
        }
    }
}
