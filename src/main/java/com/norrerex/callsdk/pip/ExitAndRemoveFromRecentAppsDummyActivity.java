/*
 * A screen that finishes in onCreate; CallActivity starts it with task-clearing, recents-excluding
 * flags to close the task.
 */
package com.norrerex.callsdk.pip;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ExitAndRemoveFromRecentAppsDummyActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
