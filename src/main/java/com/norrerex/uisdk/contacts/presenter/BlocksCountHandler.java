/*
 * Delivers the server's count of blocked users to the presenter's view, which stores it as the
 * total and shows it in the count label.
 */
package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.TotalCountResponse;

public class BlocksCountHandler implements CompletionHandler<TotalCountResponse> {

    public final ContactsPresenter presenter;

    public BlocksCountHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(TotalCountResponse response, NorrerexError error) {
        // As for the friends count, errors are ignored.
        if (response != null) {
            // A failed request leaves the previous count and label untouched.
            ContactsPresenter.getView(presenter).setBlocksCount(response.getCount());
        }
    }
}
