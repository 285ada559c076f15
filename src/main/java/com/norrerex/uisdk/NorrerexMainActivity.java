/*
 * Starts the messenger. It initializes the Norrerex SDK, requests the current user's profile for
 * caching, and starts the call SDK. It then builds the layout in code: a tab strip above a pager
 * that fills the remaining height, holding the calls and contacts tabs. onResume and onPause set
 * the static IS_MESSENGER_ACTIVE flag as the screen is shown and hidden.
 */
package com.norrerex.uisdk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.api.NorrerexApiClient;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.callsdk.CallListFragment;
import com.norrerex.callsdk.NorrerexCall;
import com.norrerex.uisdk.contacts.ContactsListFragment;
import com.norrerex.uisdk.utils.NorrerexUtils;

/**
 * The messenger's start: connects the API SDK as the configured user, caches that user's profile
 * for the call window, starts the call SDK and shows the tabs.
 */
public class NorrerexMainActivity extends AppCompatActivity {

    /**
     * True while this screen is shown; the call window offers to minimise only then.
     */
    public static boolean IS_MESSENGER_ACTIVE = false;

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the next line reads the current user id from the initialized
        // instance.
        Norrerex norrerex = Norrerex.initialize(this);
        // Asynchronous: the screen is built without waiting, and the profile reaches
        // LoggedInUserHandler later on the main thread.
        new NorrerexApiClient(this).getUser(norrerex.getCurrentUserId(), new LoggedInUserHandler());
        NorrerexCall.initializeCallSDK();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        viewPager = new ViewPager(this);
        // FragmentPagerAdapter adds its fragments to the pager by view id, so a pager without an
        // id cannot host them.
        viewPager.setId(View.generateViewId());
        root.addView(tabLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A height of 0 with weight 1 gives the pager all the height left below the tabs.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        viewPager.setAdapter(new TabsAdapter());
        // Creates one tab for each page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IS_MESSENGER_ACTIVE = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        IS_MESSENGER_ACTIVE = false;
    }

    /**
     * The call window reads the caller's profile from the cache under this key when it invites.
     */
    public static class LoggedInUserHandler implements CompletionHandler<User> {

        @Override
        public void onComplete(User user, NorrerexError error) {
            // On an error the user is null and nothing is cached. For user id 42 the key is
            // "logged_in_user_cache42". The null callback means no confirmation of the write.
            if (user != null) {
                NorrerexUtils.getInstance().getCacheManagerInstance()
                        .putAsync("logged_in_user_cache" + user.getId(), user, User.class, null);
            }
        }
    }

    public class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 2, so positions are 0 for calls and 1 for contacts, matching
            // getPageTitle.
            return position == 0 ? CallListFragment.newInstance(new Bundle()) : ContactsListFragment.newInstance(new Bundle());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.pm_calls : R.string.pm_contacts);
        }
    }
}
