/*
 * Checks the similar-tracks list that the player fills from the related-tracks call at start. It
 * covers which tracks and stream URLs the list holds, that it stays empty offline or on an API
 * error, that a swipe either way queues the track and rebinds the row, and that playing a queued
 * track uses the URL the stream call answers.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import static com.bellarel.savagelove_jasonderulojawsh685.AppHost.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimilarTracksTest {
    private static List<Track> similarTracks() {
        // similarTracks is private in PlayerFragment, so it is read by reflection; the name must
        // match that field.
        return ReflectionHelpers.getStaticField(PlayerFragment.class, "similarTracks");
    }

    private static RecyclerView similarList(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view_similar_tracks);
    }

    @Test
    public void startListsUpToTenRelatedTracksByTheirProgressiveStreams() throws Exception {
        MainActivity activity = AppHost.launch();
        List<Track> similar = similarTracks();
        assertEquals(Arrays.asList(2001L, 2002L, 2003L, 2004L, 2005L, 2006L, 2007L, 2008L, 2009L, 2010L), ids(similar));
        for (Track track : similar) {
            // Each track keeps the progressive transcoding's URL with the client id added, not the
            // hls one listed before it.
            assertTrue(track.getUrl(), track.getUrl().endsWith("/media/" + track.getId() + "/stream/progressive?client_id=placeholder-client-id"));
        }
        // Track 2003 has no artist in the catalogue, so the server leaves out publisher_metadata
        // and the track's artist is null.
        assertNull(similar.get(2).getArtist());
        assertEquals(10, similarList(activity).getAdapter().getItemCount());
    }

    @Test
    public void noSimilarTracksWhenOfflineAtStart() throws Exception {
        // With no active network, connectionStatus is false for this launch.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = AppHost.launch();
        assertTrue(similarTracks().isEmpty());
        RecyclerView.Adapter<?> adapter = similarList(activity).getAdapter();
        // Passes with either no adapter set or an empty one.
        assertTrue(adapter == null || adapter.getItemCount() == 0);
    }

    @Test
    public void noSimilarTracksWhenTheApiAnswersAnError() throws Exception {
        // The first launch starts the server and sets soundcloud.api. The second launch's calls
        // then go to paths under /gone, which the server answers with 404, so getWebpageObject
        // gives null.
        AppHost.launch();
        String api = System.getProperty("soundcloud.api");
        System.setProperty("soundcloud.api", api + "/gone");
        try {
            AppHost.launch();
            assertTrue(similarTracks().isEmpty());
        } finally {
            // Restored so that later tests in this JVM reach the server again.
            System.setProperty("soundcloud.api", api);
        }
    }

    @Test
    public void swipeEitherWayQueuesASimilarTrackAndTheRowComesBack() throws Exception {
        MainActivity activity = AppHost.launch();
        List<Integer> rebound = new ArrayList<>();
        // Counts rebinds: a swiped row is changed back in place, not removed.
        similarList(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rebound.add(positionStart);
            }
        });
        AppHost.swipe(activity, R.id.recycler_view_similar_tracks, 2, ItemTouchHelper.RIGHT);
        AppHost.swipe(activity, R.id.recycler_view_similar_tracks, 0, ItemTouchHelper.LEFT);
        // The queue follows swipe order: row 2 (2003) first, then row 0 (2001).
        assertEquals(Arrays.asList(2003L, 2001L), ids(new Data().readData(MainActivity.c, "queue.bin")));
        assertEquals(Arrays.asList(2, 0), rebound);
    }

    @Test
    public void nextPlaysAQueuedSimilarTrackFromItsStreamUrlAndASwipeQueuesTheNewSimilarRowShown() throws Exception {
        MainActivity activity = AppHost.launch();
        AppHost.swipe(activity, R.id.recycler_view_similar_tracks, 0, ItemTouchHelper.LEFT);
        activity.findViewById(R.id.nextButton).performClick();
        AppHost.idle(200);
        // The playing URL is the url field that the stream call answered, not the transcoding URL
        // stored on the similar track.
        assertEquals(System.getProperty("soundcloud.api") + "/stream/2001", PlayerFragment.playerTrack.getUrl());
        assertTrue(PlayerFragment.song.isPlaying());

        // The row at position 0 is read from the screen after the track change, and the swipe must
        // queue that track, not one from the list shown before.
        String shown = AppHost.rowText(activity, R.id.recycler_view_similar_tracks, 0);
        assertEquals("Bundled Artist - Sample Tone", shown);
        AppHost.swipe(activity, R.id.recycler_view_similar_tracks, 0, ItemTouchHelper.LEFT);
        Track queued = MainActivity.queue.get(MainActivity.queue.size() - 1);
        assertEquals(shown, queued.getArtist() + " - " + queued.getTitle());
    }
}
