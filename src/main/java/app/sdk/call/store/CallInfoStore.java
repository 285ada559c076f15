package app.sdk.call.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.calls.list.model.VoiceVideoCallModel;

/**
 * The current call's model and the unread call count, kept in SharedPreferences so the call
 * screen, the call window and the notification actions see the same call. Every reader gets the
 * one current model object, so a flag set on it by one reader is what the next save stores.
 */
public final class CallInfoStore {

    public static final String PREFS = "norrerex_call_info";
    public static final String CALL_MODEL = "call_model";
    public static final String UNREAD_COUNT = "call_state";

    private static VoiceVideoCallModel current;
    private static String currentJson;

    private CallInfoStore() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A fresh model, with every flag at its default, when no call is stored; the stored text is
     * parsed again only when it is not what this process last saved or read.
     */
    public static synchronized VoiceVideoCallModel getCallModel(Context context) {
        String json = prefs(context).getString(CALL_MODEL, null);
        if (json == null) {
            return new VoiceVideoCallModel();
        }
        if (!json.equals(currentJson)) {
            current = new Gson().fromJson(json, VoiceVideoCallModel.class);
            currentJson = json;
        }
        return current;
    }

    /**
     * Null clears the stored call.
     */
    public static synchronized void setCallModel(Context context, VoiceVideoCallModel model) {
        SharedPreferences.Editor editor = prefs(context).edit();
        current = model;
        currentJson = model == null ? null : new Gson().toJson(model);
        if (model == null) {
            editor.remove(CALL_MODEL);
        } else {
            editor.putString(CALL_MODEL, currentJson);
        }
        editor.commit();
    }

    public static void saveCallModel(Context context, VoiceVideoCallModel model) {
        setCallModel(context, model);
    }

    /**
     * The count of calls not yet seen in the call log; 0 once they are marked read.
     */
    public static void setUnreadCount(Context context, int unreadCount) {
        prefs(context).edit().putInt(UNREAD_COUNT, unreadCount).commit();
    }

    public static int getUnreadCount(Context context) {
        return prefs(context).getInt(UNREAD_COUNT, 0);
    }
}
