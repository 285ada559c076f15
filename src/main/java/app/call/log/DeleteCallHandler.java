/*
 * Completes a delete request for the row at a fixed list position. It dismisses the owner's
 * progress dialog on success or failure and, only on success, removes that row and refreshes the
 * list.
 */
package app.call.log;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.RequestResponse;

public class DeleteCallHandler implements CompletionHandler {

    public final CallLogPresenter owner;
    /**
     * Index captured when the request was sent; it is used as is when the reply arrives.
     */
    public final int position;

    public DeleteCallHandler(CallLogPresenter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onComplete(Object result, NorrerexError error) {
        RequestResponse requestResponse = (RequestResponse) result;
        if (error == null && requestResponse.isSuccessful()) {
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
            owner.view.getCallList().remove(position);
            owner.view.updateCallLogList();
        } else {
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
        }
    }
}
