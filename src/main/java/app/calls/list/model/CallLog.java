/*
 * Models one row of the recent-calls list. A row is built from a server conversation object, from
 * a parcel, or as a wrapper whose items list carries a whole page through the cache. The JSON
 * constructor walks members: the current user's entry gives the sender block flag, missed count
 * and last call, and the other member gives the peer user and the receiver block flag. Display
 * fields are copied from LastCallInfo and refreshed by updateFromCall for live call events.
 */
package app.calls.list.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.Utils;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;
import com.norrerex.callsdk.R;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLog implements Parcelable{
    public User user;
    public String profileImageUrl;
    public String userId;
    public String id;

    public String name;
    public String dateLabel;
    public String state;
    public String statusText;
    /**
     * This holds the raw JSON array text of the conversation's calls; updateFromCall prepends each
     * live event, so the newest comes first.
     */
    public String callsJson;

    /**
     * It starts from the current user's member entry and grows by one for each live call in state
     * "3".
     */
    public int newMissedCount;
    /**
     * A random opaque colour chosen at JSON parse; a reparse gives a new colour, but the colour
     * survives parceling.
     */
    public int avatarColor;
    public int iconResId;

    public boolean isVoiceCall;
    public boolean isGroup;
    public boolean senderBlocked;
    public boolean receiverBlocked;

    public LastCallInfo lastCall;
    /**
     * Only the list constructor sets this; CallLogLoadCallback reads it from the cached result.
     */
    public List<CallLog> items;


    public CallLog(List<CallLog> items) {
        this.items = items;
    }

    public CallLog(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public CallLog(JSONObject jsonObject) {
        // Null or empty JSON leaves every field at its default, including a null user.
        if (jsonObject == null || jsonObject.length() <= 0)
            return;

        id = jsonObject.optString("id");
        isGroup = jsonObject.optBoolean("isGroup");

        Norrerex norrerex = Norrerex.getInstance();

        String currentUserId = norrerex.getCurrentUserId();

        callsJson = jsonObject.optString("calls");
        JSONArray members = jsonObject.optJSONArray("members");
        if (members == null) {
            members = new JSONArray();
        }
        for (int i = 0; i < members.length(); i++) {
            JSONObject userData = members.optJSONObject(i);
            // The current user's entry supplies lastCall; if that entry is absent, lastCall stays
            // null and the display fields below keep defaults. When several other members exist,
            // the last one sets user.
            if (userData.optString("userId").equals(currentUserId)) {
                this.senderBlocked = !userData.optBoolean("isActive");
                this.newMissedCount = userData.optInt("newMissedCount");
                this.lastCall = new LastCallInfo(userData.optJSONObject("lastCall"));
            } else {
                this.receiverBlocked = !userData.optBoolean("isActive");
                this.user = CoreFunctionsUtil.readJsonResponse(userData.optJSONObject("user").toString(), User.class);
            }
        }
        // With no other member, a placeholder user stands in: marked deleted, offline and named by
        // the deleted-user string. This way the reads of user below see an object.
        if (this.user == null) {
            this.user = new User("");
            this.user.setDisplayName(norrerex.getContext().getResources().getString(R.string.pm_deleted_user));
            this.user.setOnline(false);
            this.user.setDeletedUser(true);
        }

        /*  Update block status in user  */
        this.user.setBlockedByReceiver(this.receiverBlocked);
        this.user.setBlockedBySender(this.senderBlocked);

        /*  Update call log details from last call info  */
        this.name = this.user.getDisplayName();
        this.profileImageUrl = this.user.getProfileImageUrl();
        if (this.lastCall != null) {
            this.dateLabel = this.lastCall.dateLabel;
            this.statusText = this.lastCall.durationText;
            this.iconResId = this.lastCall.statusIconResId;
            this.isVoiceCall = this.lastCall.isVoiceCall;
            this.state = this.lastCall.state;
        }
        Random random = new Random();
        // Each colour channel is drawn from 0 to 255 with alpha 255.
        this.avatarColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * isReceiver picks which flag to set; both flags are then pushed to user. Any exception, such
     * as from a null user, is printed and the flag change is kept.
     */
    public void setBlockedState(boolean isBlocked, boolean isReceiver) {
        try {
            if (isReceiver) {
                this.receiverBlocked = isBlocked;
            } else {
                this.senderBlocked = isBlocked;
            }

            this.user.setBlockedByReceiver(this.receiverBlocked);
            this.user.setBlockedBySender(this.senderBlocked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only objects of exactly this class can be equal.
        if (obj == null || obj.getClass() != CallLog.class)
            return false;
        CallLog callLog = (CallLog) obj;
        // A log with userId set, as the (id, userId) constructor does, is compared with the other
        // log's user id. This lets such a key match a parsed row for that peer.
        if (this.userId != null)
            return this.userId.equals(callLog.user.getId());

        // Otherwise both ids must be non-empty and equal; two logs with empty ids are never equal.
        if (this.id == null || this.id.isEmpty() || callLog.id == null || callLog.id.isEmpty())
            return false;

        return this.id.equals(callLog.id);
    }

    @Override
    public int hashCode() {
        // The key is chosen as in equals, userId first and then id; with no key the hash is 3,
        // otherwise the key's hash plus 21.
        String key = this.userId != null ? this.userId : this.id;
        if (key == null) {
            return 3;
        }
        return key.hashCode() + 21;
    }

    /**
     * The stored block flags are reapplied so the new user object matches this row.
     */
    public void setUser(User user) {
        this.user = user;

        /*  Set blocked user details with user model  */
        this.user.setBlockedBySender(senderBlocked);
        this.user.setBlockedByReceiver(receiverBlocked);
    }

    /**
     * Applies a live call event: it updates lastCall, recomputes its date label and status icon,
     * then copies them into the row fields. lastCall must be non-null.
     */
    public void updateFromCall(JSONObject callObject) {
        this.lastCall.state = callObject.optString("state");
        this.lastCall.createdAt = callObject.optString("createdAt");
        this.lastCall.updateDateLabel();
        this.lastCall.isVoiceCall = callObject.optString("type").equals("voice");
        this.dateLabel = this.lastCall.dateLabel;
        // Duration is set before updateStatusIcon, because for states "2" and "3" that call
        // overwrites durationText with the status word.
        this.lastCall.durationText = Utils.getCallDuration(callObject.optLong("duration"));
        this.lastCall.updateStatusIcon();
        this.iconResId = this.lastCall.statusIconResId;
        this.statusText = this.lastCall.durationText;
        this.isVoiceCall = this.lastCall.isVoiceCall;
        this.state = this.lastCall.state;
        // "3" is the missed state in LastCallInfo.updateStatusIcon, so each live missed call
        // raises the unread count.
        if (this.state.equals("3")) {
            this.newMissedCount++;
        }
        try {
            JSONArray storedCalls = (this.callsJson == null || this.callsJson.isEmpty()) ? new JSONArray() : new JSONArray(this.callsJson);
            // The event itself is changed: it is marked isRealTimeData and given id = its callId,
            // the shape LastCallInfo's JSON constructor reads without recipients.
            callObject.put("isRealTimeData", true);
            callObject.put("id", callObject.optString("callId"));
            // The new array holds the event first and then the stored calls, so index 0 is always
            // the latest live event.
            JSONArray updatedCalls = new JSONArray();
            updatedCalls.put(callObject);
            for (int i = 0; i < storedCalls.length(); i++) {
                updatedCalls.put(storedCalls.optJSONObject(i));
            }
            this.callsJson = updatedCalls.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; userId, lastCall and items
     * are not parceled and arrive null.
     */
    public CallLog(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.profileImageUrl = parcel.readString();
        this.dateLabel = parcel.readString();
        this.state = parcel.readString();
        this.statusText = parcel.readString();
        this.callsJson = parcel.readString();
        this.newMissedCount = parcel.readInt();
        this.avatarColor = parcel.readInt();
        this.iconResId = parcel.readInt();
        // Each boolean takes one byte, and any nonzero byte reads as true.
        this.isVoiceCall = parcel.readByte() != 0;
        this.isGroup = parcel.readByte() != 0;
        this.senderBlocked = parcel.readByte() != 0;
        this.receiverBlocked = parcel.readByte() != 0;
        this.user = parcel.readParcelable(User.class.getClassLoader());
    }

    public static final Creator<CallLog> CREATOR = new CallLogCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.profileImageUrl);
        parcel.writeString(this.dateLabel);
        parcel.writeString(this.state);
        parcel.writeString(this.statusText);
        parcel.writeString(this.callsJson);
        parcel.writeInt(this.newMissedCount);
        parcel.writeInt(this.avatarColor);
        parcel.writeInt(this.iconResId);
        parcel.writeByte((byte) (isVoiceCall ? 1 : 0));
        parcel.writeByte((byte) (isGroup ? 1 : 0));
        parcel.writeByte((byte) (senderBlocked ? 1 : 0));
        parcel.writeByte((byte) (receiverBlocked ? 1 : 0));
        parcel.writeParcelable(user, flags);
    }

    public boolean isReceiverBlocked() {
        return receiverBlocked;

    }

    public boolean isSenderBlocked() {
        return senderBlocked;
    }
}
