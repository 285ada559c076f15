/*
 * Client for the recent-calls and call-response endpoints, built on ApiService with the SDK's
 * default base URL. fetchRecentCalls pages through history 30 entries at a time and hands the raw
 * reply to RecentCallsHandler. markRecentCallAsRead and sendCallResponse both send PUT requests
 * carrying the current user id.
 */
package app.calls.api;

import android.content.Context;

import app.calls.response.CallHistoryResponse;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.RequestResponse;
import com.norrerex.apisdk.network.services.ApiService;

import java.util.HashMap;
import java.util.Map;

public final class CallApiClient
{
    public Context context;
    public ApiService apiService;
    /**
     * Shared by both PUT methods; each clears it before filling, so no keys carry over between
     * requests.
     */
    public Map<String, Object> params;

    public String baseUrl;

    public CallApiClient(Context context)
    {
        this.context = context;
        baseUrl = Norrerex.getInstance().getApiDefaultUrl();
        params = new HashMap<>();
        apiService = new ApiService(context);
    }

    public void fetchRecentCalls(int skip, CompletionHandler<CallHistoryResponse> completionHandler)
    {
        // skip is an offset with a page size of 30, so skip=30 asks for entries 31 to 60.
        apiService.getResponse(baseUrl +
                        "recentCalls" +
                        "?userId=" + Norrerex.getInstance().getCurrentUserId() +
                        "&includes=calls&limit=30&skip=" + skip,
                null, null, null,
                new RecentCallsHandler(this, completionHandler));
    }

    public void markRecentCallAsRead(String callId)
    {
        params.clear();
        params.put("userId", Norrerex.getInstance().getCurrentUserId());

        // MarkAsReadHandler publishes the read notice only after this request succeeds.
        apiService.sendPutRequest(baseUrl
                        + "recentCalls"
                        + "/" + callId +
                        "/markAsRead", params,
                RequestResponse.class,
                new MarkAsReadHandler(this, callId));
    }

    public void sendCallResponse(String callId)
    {
        params.clear();
        params.put("userId", Norrerex.getInstance().getCurrentUserId());
        params.put("type", "2");
        // With no response class or handler, the result of this request is not observed.
        apiService.sendPutRequest(baseUrl + "calls" + "/" + callId +
                "/response", params, null, null);
    }
}
