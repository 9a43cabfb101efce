/*
 * Shows the stored results in a list, beside a navigation drawer whose rows map one to one onto
 * the screens array. Both are rebuilt in onResume, so coming back from another screen shows fresh
 * results and unread counts, and a local receiver reloads the results while the activity is in
 * front. onCreate only wires the views, the touch listener and an update check; openScreen turns a
 * drawer position back into an activity to start.
 */
package in.weldato.teercounterapp.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import in.weldato.teercounterapp.R;
import in.weldato.teercounterapp.Services.GetChatRoomService;
import in.weldato.teercounterapp.adapter.ChatRoomAdapter;
import in.weldato.teercounterapp.adapter.NavDrawerAdapter;
import in.weldato.teercounterapp.adapter.PreviousResultAdapter;
import in.weldato.teercounterapp.e.DatabaseHelper;
import in.weldato.teercounterapp.e.DividerDecoration;
import in.weldato.teercounterapp.e.PreferenceStore;
import in.weldato.teercounterapp.model.ChatRoom;
import in.weldato.teercounterapp.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the stored results, reloaded when a download finishes, and a drawer that opens
 * every other screen.
 */
public class MainActivity extends AppCompatActivity {
    // In the order of the drawer titles; Chat is last, so leaving it out keeps the others' places.
    private static final Class[] screens = {PreviousResulttActivity.class, CommonNumberActivity.class,
            CommonNumberrActivity.class, DreamNumberActivity.class, ChatActivity.class};
    /**
     * Icon i goes with screens[i] and with drawer title i; loadDrawer walks all three with one
     * index, so they must keep the same length and order.
     */
    private static final int[] icons = {R.drawable.ic_previous_result, R.drawable.ic_common_number,
            R.drawable.ic_common_number_online, R.drawable.ic_dream_number, R.drawable.ic_chat};

    DrawerLayout drawerLayout;
    RecyclerView resultList, drawerList;
    DatabaseHelper dataStore;
    BroadcastReceiver resultReceiver;

    private void loadResults() {
        // Builds a new adapter from the database on every call instead of updating the old one.
        resultList.setAdapter(new PreviousResultAdapter(dataStore.getResults()));
    }

    private void loadDrawer() {
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        // Sums the unread counts of all stored rooms into one badge, e.g. rooms with 2 and 0
        // unread give 2; only the Chat row shows it, and every other row gets 0.
        int unread = 0;
        for (ChatRoom room : dataStore.getChatRooms()) {
            unread += room.getCount();
        }
        // When chat is not available the loop stops one short, e.g. five titles give four rows.
        int shown = new PreferenceStore(this).isChatAvailable() ? titles.length : titles.length - 1;
        List<DrawerItem> items = new ArrayList<>();
        for (int i = 0; i < shown; i++) {
            items.add(new DrawerItem(titles[i], icons[i], screens[i] == ChatActivity.class ? unread : 0));
        }
        drawerList.setAdapter(new NavDrawerAdapter(this, items));
    }

    /**
     * position is the drawer row, which equals the index into screens because loadDrawer adds the
     * rows in that order.
     */
    private void openScreen(int position) {
        drawerLayout.closeDrawers();
        if (screens[position] == ChatActivity.class) {
            // Opening chat also starts GetChatRoomService, before the chat screen itself starts.
            startService(new Intent(this, GetChatRoomService.class));
        }
        startActivity(new Intent(this, screens[position]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();

        dataStore = new DatabaseHelper(this);
        resultList = (RecyclerView) findViewById(R.id.resultList);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(new DividerDecoration(getApplicationContext()));

        drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        // A tap on a drawer row opens its screen; long presses do nothing.
        drawerList.addOnItemTouchListener(new ChatRoomAdapter.RecyclerTouchListener(getApplicationContext(), drawerList, new ChatRoomAdapter.ChatRoomClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openScreen(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Reloads only the results, not the drawer, when the result_downloaded broadcast arrives.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadResults();
            }
        };

        // When an update is offered, a dialog lets the user open the update link in a viewer;
        // declining just closes the dialog.
        AppUpdateChecker.newBuilder(this).setListener(new AppUpdateChecker.UpdateListener() {
            @Override
            public void onUpdateAvailable(final String updateUrl) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("New version available")
                        .setMessage("Please update the app to the new version.")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                            }
                        })
                        .setNegativeButton("No, thanks", null)
                        .show();
            }
        }).buildAndCheck();
    }

    @Override
    protected void onPause() {
        // Unregistered here and registered again in onResume, so the list is reloaded only while
        // the screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadResults();
        loadDrawer();
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("result_downloaded"));
    }
}
