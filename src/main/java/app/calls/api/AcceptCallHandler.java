package app.calls.api;

import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.RequestResponse;

/**
 * On a successful response, sets the stored call state to 0 using the client's context.
 */
public class AcceptCallHandler implements CompletionHandler
{
    public final CallApiClient api;

    public AcceptCallHandler(CallApiClient apiClient)
    {
        api = apiClient;
    }

    @Override
    public void onComplete(Object response, NorrerexError error)
    {
        RequestResponse requestResponse = (RequestResponse) response;
        // A failed response leaves the stored call state untouched.
        if (requestResponse.isSuccessful())
        {
            CallInfoStore.setCallState(api.context, 0);
        }
    }
}
