package app.calls.list.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CallLog from the parcel written by CallLog.writeToParcel.
 */
public class CallLogCreator implements Parcelable.Creator<CallLog> {

    @Override
    public CallLog createFromParcel(Parcel parcel) {
        return new CallLog(parcel);
    }

    @Override
    public CallLog[] newArray(int size) {
        return new CallLog[size];
    }
}
