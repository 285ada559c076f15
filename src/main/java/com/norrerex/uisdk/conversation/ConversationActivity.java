package com.norrerex.uisdk.conversation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrerex.apisdk.model.User;

/**
 * The conversation with one user, given as the "user" extra. For now it only names the user in
 * its title; the message list comes later.
 */
public class ConversationActivity extends AppCompatActivity {
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user");
        if (user != null) {
            setTitle(user.getDisplayName());
        }
    }
}
