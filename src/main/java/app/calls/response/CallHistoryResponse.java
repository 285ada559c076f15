/*
 * Holds the CallLog entries returned by a recent-calls request, with the list mapped to the JSON
 * response key for Gson.
 */
package app.calls.response;

import app.calls.list.model.CallLog;

import com.norrerex.apisdk.network.response.GenericResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallHistoryResponse implements GenericResponse
{
    @SerializedName("response")
    public List<CallLog> calls;

    public CallHistoryResponse(List<CallLog> calls)
    {
        this.calls = calls;
    }

    public List<CallLog> getCalls()
    {
        return calls;
    }
}
