/*
 * Main screen after sign-in. onCreate starts chat, registers for pushes through GcmHelper and
 * schedules the online poll, all before the tabs are built. The pager and the drawer switch
 * visibility between the tab views and flContent, and that visibility is the only record of which
 * mode is showing. handleExtras runs for the launching intent and again from onNewIntent.
 * Depending on the extras, it can open the user's own profile, start PostActivity, or start
 * ChatActivity for a conversation.
 */
package com.zaldara.adviceapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldara.adviceapp.adapters.NavigationItemAdapter;
import com.zaldara.adviceapp.chat.ChatObjectsListener;
import com.zaldara.adviceapp.chat.LayerClientHelper;
import com.zaldara.adviceapp.common.Alarms;
import com.zaldara.adviceapp.common.Utilities;
import com.zaldara.adviceapp.common.gcm.GcmHelper;
import com.zaldara.adviceapp.fragments.CategoriesFragment;
import com.zaldara.adviceapp.fragments.ChatListFragment;
import com.zaldara.adviceapp.fragments.FeedFragment;
import com.zaldara.adviceapp.fragments.LeaderboardFragment;
import com.zaldara.adviceapp.fragments.ProfileFragment;
import com.zaldara.adviceapp.models.ActionBarTab;
import com.layer.sdk.messaging.Conversation;

/**
 * The tabs of ActionBarTab.getHomeTabs() (Live Feed first) and a navigation drawer whose items
 * replace the tabs with their own screen; back returns to the tabs.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView lvNavigation;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Container used by showContent in place of the tabs. onBackPressed checks its visibility to
     * decide whether back returns to the tabs.
     */
    private View flContent;
    /**
     * Drawer labels. Index i is both the position handled in onItemClick and the title set by
     * showContent, so the resource order must match that switch.
     */
    private String[] navigationItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The Chats tab reads LayerClientHelper.layerClient, so chat starts first.
        MyApp.getInstance().initChat();
        // Only the constructor runs; the instance is not kept.
        new GcmHelper(this);
        // The PendingIntent for a type is always built with the same request code. Running this on
        // every create therefore replaces the earlier repeating alarm instead of adding another.
        new Alarms(this).setAlarm(Alarms.AlarmType.POLL_ONLINE);

        setupTabs();
        setupDrawer();
        // Runs only on a fresh start, so recreating the activity does not reopen the post or chat
        // the intent asked for.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see the newest extras.
        setIntent(intent);
        handleExtras(intent);
    }

    private void setupTabs() {
        // The tab array supplies only the count, titles and icons. The fragments come from getItem
        // by position.
        final ActionBarTab[] tabs = ActionBarTab.getHomeTabs();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        flContent = findViewById(R.id.flContent);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the chat list, 1 is the feed, and any later position is the
                // leaderboard.
                switch (position) {
                    case 0:
                        return ChatListFragment.newInstance();
                    case 1:
                        return FeedFragment.newInstance();
                    default:
                        return LeaderboardFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position].title;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.getTabAt(i).setIcon(tabs[i].icon);
        }
        // Opens on position 1, the FeedFragment, rather than on position 0.
        viewPager.setCurrentItem(1);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvNavigation = (ListView) findViewById(R.id.lvNavigation);
        navigationItems = getResources().getStringArray(R.array.navigation_items);
        lvNavigation.setAdapter(new NavigationItemAdapter(this, R.layout.listview_navigation_item, navigationItems));
        lvNavigation.setOnItemClickListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button that toggles the drawer; its clicks reach drawerToggle through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer closes for every choice, including positions 6 and 7, which leave the current
        // content in place.
        drawerLayout.closeDrawer(lvNavigation);
        switch (position) {
            case 0:
                showContent(ProfileFragment.newInstance(), position);
                break;
            case 1:
                FeedFragment feedFragment = FeedFragment.newInstance();
                Bundle args = new Bundle();
                // Position 1 shows a feed that receives the current user under EXTRA_USER as its
                // argument.
                args.putSerializable(FeedFragment.EXTRA_USER, Utilities.getCurrentUser(this));
                feedFragment.setArguments(args);
                showContent(feedFragment, position);
                break;
            case 2:
                showContent(CategoriesFragment.newInstance(), position);
                break;
            case 3:
                // Positions 3 to 5 each show a text fragment selected by a fixed key.
                showContent(Utilities.getTextFragment("disclaimer"), position);
                break;
            case 4:
                showContent(Utilities.getTextFragment("privacypolicy"), position);
                break;
            case 5:
                showContent(Utilities.getTextFragment("credits"), position);
                break;
            case 6:
                // Positions 6 and 7 start actions without calling showContent, so the title and
                // the visible views stay as they were.
                Utilities.goToRateTheApp(this);
                break;
            case 7:
                Utilities.logout(this);
                break;
        }
    }

    private void showContent(Fragment fragment, int position) {
        setTitle(navigationItems[position]);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        flContent.setVisibility(View.VISIBLE);
        // Uses replace, so flContent holds only the latest drawer fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    private void handleExtras(Intent intent) {
        // Shows the same profile as drawer item 0, with that item's title.
        if ("myProfile".equals(intent.getStringExtra("page"))) {
            showContent(ProfileFragment.newInstance(), 0);
        }
        // All extras are copied to PostActivity, which passes them to its PostFragment.
        if (intent.getBooleanExtra("from_notification_comment", false)) {
            Intent postIntent = new Intent(this, PostActivity.class);
            postIntent.putExtras(intent);
            startActivity(postIntent);
        }
        // The id is a URI string. Reading layerClient here relies on initChat having run earlier
        // in onCreate, or in an earlier creation when this comes from onNewIntent.
        String conversationId = intent.getStringExtra("layer-conversation-id");
        if (conversationId != null) {
            final Conversation conversation = LayerClientHelper.layerClient.getConversation(Uri.parse(conversationId));
            // Stores the conversation in ChatActivity's static field before starting it, because
            // ChatActivity.onCreate reads it from there.
            ChatActivity.chatObjectsListener = new ChatObjectsListener() {
                @Override
                public Conversation getConversation() {
                    return conversation;
                }
            };
            startActivity(new Intent(this, ChatActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Next it swaps flContent back for the tabs and restores
        // the app title. Only then does it leave the activity.
        if (drawerLayout.isDrawerOpen(lvNavigation)) {
            drawerLayout.closeDrawer(lvNavigation);
        } else if (flContent.getVisibility() == View.VISIBLE) {
            setTitle(R.string.app_name);
            flContent.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle icon to the drawer state once the views have been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press when it opens or closes the drawer; other
        // items go to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
