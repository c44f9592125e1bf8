/*
 * Sets up the whole app in onCreate. It reads the network state and the two saved lists into
 * public statics, prepares the bundled track as the current one, and lets the bottom bar switch
 * between the player fragment and the history list. Track and the player read these statics
 * directly, so onCreate must run before them. removeDuplicates, refreshQueue and refreshHistory
 * are helpers over the same statics.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: reads the saved queue and history, loads the bundled track into the player and shows
 * the player and history tabs. Its statics are shared with PlayerFragment.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * This is the application context, not the activity, so it lives as long as the process.
     * Track.getDrawable and readData open files and resources through it.
     */
    public static Context c;
    public static SoundcloudAPI soundcloudAPI;
    public static String clientId;
    /**
     * Read once in onCreate; it does not follow later network changes.
     */
    public static boolean connectionStatus;
    /**
     * These hold the lists read from queue.bin and recentTracks.bin. Each is an empty list, never
     * null, when its file is missing or unreadable.
     */
    public static List<Track> queue;
    public static List<Track> recentTracks;
    public static BottomNavigationView bottomNavigationView;
    private static PlayerFragment playerFragment;
    private static RecyclerView recyclerViewHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PlayerFragment makes its network calls on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // c must be set before readData below, which opens the files through it.
        c = getApplicationContext();
        clientId = getString(R.string.client_id);
        soundcloudAPI = new SoundcloudAPI();
        NetworkInfo network = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectionStatus = network != null && network.isConnected();
        queue = readData("queue.bin");
        recentTracks = readData("recentTracks.bin");

        // The player track is set and prepared before the fragment exists, so the player starts on
        // this bundled track while the saved queue and history stay as they were.
        PlayerFragment.playerTrack = new Track("Sample Tone", "Bundled Artist",
                "android.resource://com.bellarel.savagelove_jasonderulojawsh685/raw/sample_track",
                "android.resource://com.bellarel.savagelove_jasonderulojawsh685/drawable/cover", 5000, 1001);
        PlayerFragment.prepareTrack(false);
        playerFragment = new PlayerFragment();

        setContentView(R.layout.activity_main);
        // The history list must be found before refreshHistory, which sets its adapter through
        // this static field.
        recyclerViewHistory = findViewById(R.id.recycler_view_history);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
        refreshHistory();
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                boolean player = item.getItemId() == R.id.nav_player;
                // The history list is hidden under the player tab and shown otherwise. When
                // another tab is chosen, the fragment is removed, not just hidden.
                recyclerViewHistory.setVisibility(player ? View.GONE : View.VISIBLE);
                if (player) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, playerFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
                }
                return true;
            }
        });
        // Shows the player at start. The listener above runs only on later tab choices.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, playerFragment).commit();
    }

    /**
     * Any failure, such as a missing file on first start or a file in another format, gives a new
     * empty list instead of an error.
     */
    private static List<Track> readData(String file) {
        try {
            return new Data().readData(c, file);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A new list with the first track of each id, so the newest stays on top.
     */
    public static List<Track> removeDuplicates(List<Track> tracks) {
        List<Track> unique = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        for (Track track : tracks) {
            if (ids.add(track.getId())) {
                unique.add(track);
            }
        }
        return unique;
    }

    /**
     * Needs onCreate to have run, because playerFragment is null before that.
     */
    public static void refreshQueue() {
        playerFragment.refresh(c);
    }

    /**
     * Builds a new adapter over the same recentTracks list each time, so the rows show that list's
     * current order.
     */
    public static void refreshHistory() {
        recyclerViewHistory.setAdapter(new RecyclerAdapter(recentTracks, false));
    }
}
