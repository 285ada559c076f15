package app.calls.api;

import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.RequestResponse;

/**
 * On a successful response, sets the stored unread call count to 0 using the client's context.
 */
public class MarkAllReadHandler implements CompletionHandler
{
    public final CallApiClient api;

    public MarkAllReadHandler(CallApiClient apiClient)
    {
        api = apiClient;
    }

    @Override
    public void onComplete(Object response, NorrerexError error)
    {
        RequestResponse requestResponse = (RequestResponse) response;
        // A failed response leaves the stored unread count untouched.
        if (requestResponse.isSuccessful())
        {
            CallInfoStore.setUnreadCount(api.context, 0);
        }
    }
}
