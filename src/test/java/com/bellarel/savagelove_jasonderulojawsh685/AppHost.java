/*
 * Gives the tests one way to start the app against the local SoundCloud server and to drive it.
 * launch runs the activity through its lifecycle; the helpers then scroll and swipe rows and let
 * the main looper run its delayed work. Robolectric's main looper is paused, so each step is
 * followed by an idle to let posted work happen.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import soundcloud.SoundcloudServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the tests and the start example: the SoundCloud stand-in, what the device's
 * media player knows of each source (the bundled track lasts 5 s, a stream 185 s and takes 100 ms
 * to prepare), and the launch of MainActivity.
 */
class AppHost {
    static final String BUNDLED_URL = "android.resource://com.bellarel.savagelove_jasonderulojawsh685/raw/sample_track";
    /**
     * Stops a later launch on this class from starting a second server.
     */
    private static boolean serverStarted;

    static MainActivity launch() throws Exception {
        if (!serverStarted) {
            SoundcloudServer.start();
            serverStarted = true;
        }
        DataSource bundled = DataSource.toDataSource(BUNDLED_URL);
        // DataSource equality decides the case. Only the bundled URL matches; every other source,
        // such as a resolved stream URL, gets the stream's media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(bundled)
                ? new ShadowMediaPlayer.MediaInfo(5000, 0) : new ShadowMediaPlayer.MediaInfo(185000, 100));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume. Idling then runs the fragment commit and other
        // posted work, so the views exist when a test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Swipes a row of a list through the ItemTouchHelper callback that PlayerFragment attached to it. */
    static void swipe(MainActivity activity, int listId, int position, int direction) {
        RecyclerView list = activity.findViewById(listId);
        // Relies on the ItemTouchHelper being the list's first item decoration, which it adds when
        // attached. Its private callback is read by reflection.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Calls onSwiped directly and skips the drag, so only the reaction to a finished swipe is
        // exercised.
        callback.onSwiped(row(list, position), direction);
        idle(100);
    }

    /** Scrolls a list to a row, as a person would before touching it. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // scrolls and lays out first.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The "artist - title" that a row of a list shows. */
    static String rowText(MainActivity activity, int listId, int position) {
        return ((TextView) row(activity.findViewById(listId), position).itemView.findViewById(R.id.title)).getText().toString();
    }

    static List<Long> ids(List<Track> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getId());
        }
        return ids;
    }
}
