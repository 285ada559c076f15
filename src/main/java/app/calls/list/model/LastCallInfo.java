/*
 * Holds a conversation's latest call and derives its display text: a date label, a duration
 * string, and a status word and icon keyed by state. The call comes from a server call object,
 * whose recipients give this user's duration and state, or from a live event. Both constructors
 * end by calling updateDateLabel, updateStatusIcon and assignAvatarColor in that order.
 * CallLog.updateFromCall reuses the first two after changing state and createdAt.
 */
package app.calls.list.model;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.Utils;
import com.norrerex.callsdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastCallInfo {
    public String callId;
    public String dateLabel;
    public String durationText;
    public boolean isVoiceCall;
    public String createdAt;
    public String state;
    /**
     * Set only by updateStatusIcon; it stays null for unknown states.
     */
    public String statusText;
    public int statusIconResId;
    /**
     * This is formatted by Utils.getTimestamp and set only when createdAt parses.
     */
    public String timestamp;

    public LastCallInfo(JSONObject callObject) {
        // A null or empty object leaves all fields unset and skips the derived text.
        if (callObject == null || callObject.length() <= 0)
            return;

        Norrerex norrerex = Norrerex.getInstance();
        this.callId = callObject.optString("id");
        this.isVoiceCall = callObject.optString("type").equals("voice");
        createdAt = callObject.optString("createdAt");

        long duration = 0;
        JSONArray recipients = callObject.optJSONArray("recipients");
        // The first recipient matching the current user supplies duration and state; with no
        // match, duration is 0 and state null.
        if (recipients != null && recipients.length() > 0) {
            for (int i = 0; i < recipients.length(); i++) {
                JSONObject recipient = recipients.optJSONObject(i);
                if (recipient.optString("userId").equals(norrerex.getCurrentUserId())) {
                    duration = recipient.optLong("duration");
                    this.state = recipient.optString("state");
                    break;
                }
            }
        } else if (callObject.optBoolean("isRealTimeData")) {
            duration = callObject.optLong("duration");
            this.state = callObject.optString("state");
        }
        this.durationText = Utils.getCallDuration(duration);
        updateDateLabel();
        updateStatusIcon();
        assignAvatarColor();
    }

    /**
     * Reads callId rather than id; the isRealTimeData argument is not used.
     */
    public LastCallInfo(boolean isRealTimeData, JSONObject callObject) {
        this.callId = callObject.optString("callId");
        this.isVoiceCall = callObject.optString("type").equals("voice");
        createdAt = callObject.optString("createdAt");
        long duration = callObject.optLong("duration");
        this.state = callObject.optString("state");
        this.durationText = Utils.getCallDuration(duration);
        updateDateLabel();
        updateStatusIcon();
        assignAvatarColor();
    }

    public void updateDateLabel() {
        String label = null;
        try {
            Context context = Norrerex.getInstance().getContext();
            // SSSZ expects a numeric offset, so a trailing "Z" is replaced; a value ending ".000Z"
            // parses as ".000+0000".
            long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(createdAt.replaceAll("Z$", "+0000")).getTime();
            this.timestamp = Utils.getTimestamp(time, context);
            if (DateUtils.isToday(time)) {
                label = context.getResources().getString(R.string.pm_today);
            } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
                label = context.getResources().getString(R.string.pm_yesterday);
            } else {
                label = Utils.getRelativeTimeString(time);
            }
            this.dateLabel = label;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void updateStatusIcon() {
        if (this.state != null) {
            Context context = Norrerex.getInstance().getContext();
            // "0" means outgoing, "1" incoming, "2" rejected and "3" missed. For "2" and "3" the
            // word also replaces durationText, so no duration shows. Other states change nothing.
            switch (this.state) {
                case "0": {
                    this.statusText = context.getResources().getString(R.string.pm_outgoing);
                    this.statusIconResId = R.drawable.pm_ic_outgoing_call;
                    break;
                }
                case "1": {
                    this.statusText = context.getResources().getString(R.string.pm_incoming);
                    this.statusIconResId = R.drawable.pm_ic_incoming_call;
                    break;
                }
                case "2": {
                    this.durationText = this.statusText = context.getResources().getString(R.string.pm_rejected);
                    this.statusIconResId = R.drawable.pm_ic_missed_call;
                    break;
                }
                case "3": {
                    this.durationText = this.statusText = context.getResources().getString(R.string.pm_missed);
                    this.statusIconResId = R.drawable.pm_ic_missed_call;
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != LastCallInfo.class)
            return false;

        LastCallInfo lastCallInfo = (LastCallInfo) obj;
        // Equal only when both callIds are non-empty and match; objects without a call id are
        // never equal.
        if (this.callId != null && !this.callId.isEmpty() && lastCallInfo.callId != null && !lastCallInfo.callId.isEmpty()) {
            return this.callId.equals(lastCallInfo.callId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.callId.hashCode() + 21;
    }

    public void assignAvatarColor() {
        Random random = new Random();
        // The generated color is not stored
        Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }
}
