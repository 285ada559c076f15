/*
 * Handles the confirm button of a delete dialog for one call log. It closes the dialog and shows a
 * progress dialog that the presenter owns. It then sends a delete request for the log's id to the
 * recentCalls endpoint. The response goes to a DeleteCallHandler that carries the presenter and
 * the row position.
 */
package app.call;

import app.calls.api.CallApiClient;
import app.call.log.CallLogPresenter;
import app.call.log.DeleteCallHandler;
import app.calls.list.model.CallLog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.network.response.RequestResponse;
import com.norrerex.callsdk.CallListFragment;
import com.norrerex.callsdk.R;

public class DeleteCallLogClickListener implements DialogInterface.OnClickListener {
    public final CallLog callLog;
    public final CallListFragment fragment;
    /**
     * This row index is passed unchanged to DeleteCallHandler; it is not checked here against the
     * current list.
     */
    public final int position;

    public DeleteCallLogClickListener(CallListFragment fragment, int position, CallLog callLog) {
        this.fragment = fragment;
        this.position = position;
        this.callLog = callLog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        CallLogPresenter presenter = CallListFragment.presenterOf(this.fragment);
        String callLogId = this.callLog.id;
        // The progress dialog is created once and reused for later deletions
        if (presenter.progressDialog == null) {
            presenter.progressDialog = new ProgressDialog(presenter.view.getContext());
            // Neither back nor an outside touch closes it, so it stays up while the request runs.
            presenter.progressDialog.setCancelable(false);
            presenter.progressDialog.setCanceledOnTouchOutside(false);
            // The localized delete message plus "..." is wrapped in a black font tag and rendered
            // through Html.fromHtml.
            presenter.progressDialog.setMessage(Html.fromHtml(new StringBuilder("<font color='#000000'>")
                    .append(presenter.view.getContext().getResources().getString(R.string.pm_delete_call_log_message))
                    .append("...</font>").toString()));
        }
        presenter.progressDialog.show();
        CallApiClient apiClient = presenter.repository;
        DeleteCallHandler deleteCallHandler = new DeleteCallHandler(presenter, position);
        // The client's shared params map is cleared so entries left from an earlier request are
        // not sent with this one.
        apiClient.params.clear();
        // For log id "abc" and current user "u1", the URL is baseUrl +
        // "recentCalls/abc?userId=u1".
        apiClient.apiService.sendDeleteRequest(apiClient.baseUrl + "recentCalls/" + callLogId + "?userId=" + Norrerex.getInstance().getCurrentUserId(),
                apiClient.params, RequestResponse.class, deleteCallHandler);
    }
}
