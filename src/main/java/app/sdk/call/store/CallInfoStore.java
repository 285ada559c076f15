package app.sdk.call.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.calls.list.model.VoiceVideoCallModel;

/**
 * The current call's model and the unread call count, kept in SharedPreferences so the call
 * screen, the call window and the notification actions see the same call.
 */
public final class CallInfoStore {

    public static final String PREFS = "norrerex_call_info";
    public static final String CALL_MODEL = "call_model";
    public static final String CALL_STATE = "call_state";

    private CallInfoStore() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A fresh model, with every flag at its default, when no call is stored.
     */
    public static VoiceVideoCallModel getCallModel(Context context) {
        String json = prefs(context).getString(CALL_MODEL, null);
        return json == null ? new VoiceVideoCallModel() : new Gson().fromJson(json, VoiceVideoCallModel.class);
    }

    /**
     * Null clears the stored call.
     */
    public static void setCallModel(Context context, VoiceVideoCallModel model) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (model == null) {
            editor.remove(CALL_MODEL);
        } else {
            editor.putString(CALL_MODEL, new Gson().toJson(model));
        }
        editor.commit();
    }

    public static void saveCallModel(Context context, VoiceVideoCallModel model) {
        setCallModel(context, model);
    }

    /**
     * The count of calls not yet seen in the call log; 0 once they are marked read.
     */
    public static void setCallState(Context context, int unreadCount) {
        prefs(context).edit().putInt(CALL_STATE, unreadCount).commit();
    }

    public static int getUnreadCount(Context context) {
        return prefs(context).getInt(CALL_STATE, 0);
    }
}
