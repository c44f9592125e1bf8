/*
 * Checks the player through its views and statics on a freshly launched app each time. It covers
 * the bundled track at start, play, seek, previous and next, the queue and history files, and the
 * helpers removeDuplicates and getDuration. Tracks are queued by swiping similar rows, and time is
 * advanced with idle, because streams take 100 ms to prepare and the bundled track lasts 5 s.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import static com.bellarel.savagelove_jasonderulojawsh685.AppHost.ids;
import static com.bellarel.savagelove_jasonderulojawsh685.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Each test launches a new activity, which rereads the saved files and resets the shared
        // statics.
        activity = AppHost.launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Queues similar tracks by their rows: at start, row i is catalogue track 2001 + i. */
    private void queueSimilar(int... positions) {
        for (int position : positions) {
            AppHost.swipe(activity, R.id.recycler_view_similar_tracks, position, ItemTouchHelper.LEFT);
        }
    }

    private List<Long> saved(String file) throws Exception {
        // Reads back what the app wrote, so the checks cover the saved state and not just the
        // lists in memory.
        return ids(new Data().readData(MainActivity.c, file));
    }

    @Test
    public void startShowsTheBundledTrackReadyButNotPlaying() {
        // The bundled track lasts 5000 ms in AppHost's media info, shown as 0:05. The ten similar
        // rows come from the local server.
        assertEquals("Bundled Artist - Sample Tone", text(R.id.textView));
        assertEquals("0:05", text(R.id.totalTimeStamp));
        assertEquals("0:00", text(R.id.currentTimeStamp));
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recycler_view_similar_tracks)).getAdapter().getItemCount());
        assertFalse(PlayerFragment.song.isPlaying());
    }

    @Test
    public void playButtonStartsAndPausesButIgnoresTapsBeforeTheTrackIsReady() {
        // The bundled track is prepared at start, so the first tap plays at once. After next, the
        // stream is still preparing: the tap does not start it, and playback begins only once the
        // 100 ms preparation has passed.
        click(R.id.playButton);
        assertTrue(PlayerFragment.song.isPlaying());
        click(R.id.playButton);
        assertFalse(PlayerFragment.song.isPlaying());
        queueSimilar(0);
        click(R.id.nextButton);
        click(R.id.playButton);
        assertFalse(PlayerFragment.song.isPlaying());
        idle(200);
        assertTrue(PlayerFragment.song.isPlaying());
    }

    @Test
    public void seekBarFollowsPlaybackAndADropResumesThere() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        click(R.id.playButton);
        idle(1100);
        // Allows the progress to be off by up to 100 ms either way.
        assertEquals(1100, seekBar.getProgress(), 100);
        assertEquals("0:01", text(R.id.currentTimeStamp));

        click(R.id.playButton);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Simulates a drag: start, set 3000 ms, stop. The track was paused before and plays again
        // after the drop.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(3000);
        listener.onStopTrackingTouch(seekBar);
        assertTrue(PlayerFragment.song.isPlaying());
        idle(100);
        assertEquals("0:03", text(R.id.currentTimeStamp));

        // A drop while a stream prepares is ignored: a device throws on seeks and starts then.
        queueSimilar(0);
        click(R.id.nextButton);
        // ASSERT makes the shadow player throw on calls not allowed while PREPARING, so any seek
        // or start from the drop fails the test. SILENT is restored even if that happens.
        shadowOf(PlayerFragment.song).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        try {
            listener.onStartTrackingTouch(seekBar);
            listener.onStopTrackingTouch(seekBar);
        } finally {
            shadowOf(PlayerFragment.song).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        }
        idle(200);
        assertTrue(PlayerFragment.song.isPlaying());
    }

    @Test
    public void previousRestartsTheTrack() {
        click(R.id.playButton);
        // After 2 s of play, previous keeps playing but goes back to 0:00.
        idle(2000);
        click(R.id.previousButton);
        assertTrue(PlayerFragment.song.isPlaying());
        idle(100);
        assertEquals("0:00", text(R.id.currentTimeStamp));
    }

    @Test
    public void nextPlaysTheQueueHeadAndMovesItToTheHistory() throws Exception {
        // Queues 2001, 2002 and 2001 again, and the three nexts play them in turn, so the last
        // one, 2001 (Morning Drift), plays. History keeps newest first with the repeat of 2001
        // dropped, giving 2001, 2002; the bundled track is not in it.
        queueSimilar(0, 1, 0);
        click(R.id.nextButton);
        click(R.id.nextButton);
        click(R.id.nextButton);
        idle(200);
        assertEquals("Test Ensemble - Morning Drift", text(R.id.textView));
        assertSame(PlayerFragment.playerTrack.getDrawable(), ((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertTrue(PlayerFragment.song.isPlaying());
        // 185000 ms from the stream's media info, shown as 3:05.
        assertEquals("3:05", text(R.id.totalTimeStamp));
        assertEquals(Arrays.asList(), saved("queue.bin"));
        assertEquals(Arrays.asList(2001L, 2002L), saved("recentTracks.bin"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void nextWithAnEmptyQueueChangesNothing() {
        // The same Track object stays, and nothing is added to history.
        Track track = PlayerFragment.playerTrack;
        click(R.id.nextButton);
        assertSame(track, PlayerFragment.playerTrack);
        assertTrue(MainActivity.recentTracks.isEmpty());
    }

    @Test
    public void completionPlaysTheNextTrackAlsoAfterAnOfflineOne() {
        // Queues the bundled track itself, then 2002. The first play ends at 5 s, and completion
        // plays the bundled track again from the queue with no preparation delay. That ends at 10
        // s, and 2002 starts 100 ms later, within the 10200 ms idled. History then holds the two
        // queued tracks, newest first.
        MainActivity.queue.add(PlayerFragment.playerTrack);
        queueSimilar(1);
        click(R.id.playButton);
        idle(10200);
        assertEquals("Test Ensemble - Low Tide", text(R.id.textView));
        assertEquals(Arrays.asList(2002L, 1001L), ids(MainActivity.recentTracks));
    }

    @Test
    public void swipeEitherWayRemovesAQueueRow() throws Exception {
        // The queue is 2001, 2002, 2003. Removing row 1 leaves 2001, 2003; then removing row 0
        // leaves 2003.
        queueSimilar(0, 1, 2);
        AppHost.swipe(activity, R.id.recycler_view, 1, ItemTouchHelper.LEFT);
        AppHost.swipe(activity, R.id.recycler_view, 0, ItemTouchHelper.RIGHT);
        assertEquals(Arrays.asList(2003L), saved("queue.bin"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void bundledTrackIsPreparedAtOnceAndAStreamAsynchronously() {
        // Once the stream is prepared, the track's duration takes the player's 185000 ms in place
        // of the catalogue value.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(PlayerFragment.song).getState());
        queueSimilar(0);
        click(R.id.nextButton);
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(PlayerFragment.song).getState());
        idle(200);
        assertEquals(185000, PlayerFragment.playerTrack.getDuration());
    }

    @Test
    public void historyTabListsRecentTracksNewestFirst() {
        queueSimilar(0, 1);
        click(R.id.nextButton);
        click(R.id.nextButton);
        // Two nexts leave 2002 preparing, and it would play during the 2.1 s idle. The clock
        // staying at 0:00 therefore shows the timer stopped.
        TextView time = activity.findViewById(R.id.currentTimeStamp);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_history);
        idle(2100);
        assertEquals("the player's timer stops with its view", "0:00", time.getText().toString());
        // Newest first: 2002 (Low Tide) above 2001 (Morning Drift).
        assertEquals("Test Ensemble - Low Tide", AppHost.rowText(activity, R.id.recycler_view_history, 0));
        assertEquals("Test Ensemble - Morning Drift", AppHost.rowText(activity, R.id.recycler_view_history, 1));
    }

    @Test
    public void queueAndHistoryAreReadBackAtTheNextStart() throws Exception {
        // Next moves 2001 from the queue to history, leaving 2002 queued. The second launch reads
        // both files back.
        queueSimilar(0, 1);
        click(R.id.nextButton);
        AppHost.launch();
        assertEquals(Arrays.asList(2002L), ids(MainActivity.queue));
        assertEquals(Arrays.asList(2001L), ids(MainActivity.recentTracks));
    }

    @Test
    public void removeDuplicatesKeepsTheNewestOfEachId() {
        // Track has no equals here, so the list comparison checks the very objects. The third
        // track, which shares id 1, is dropped and the first is kept.
        Track newest = new Track("A", "X", "u", "a", 0, 1);
        Track other = new Track("B", "X", "u", "a", 0, 2);
        assertEquals(Arrays.asList(newest, other), MainActivity.removeDuplicates(Arrays.asList(newest, other, new Track("A", "X", "u", "a", 0, 1))));
    }

    @Test
    public void durationIsShownAsMinutesAndSeconds() {
        PlayerFragment player = new PlayerFragment();
        // 185000 ms is 3 minutes 5 seconds, with the seconds padded to two digits; 0 gives 0:00.
        assertEquals("3:05", player.getDuration(new Track("A", "X", "u", "a", 185000, 1)));
        assertEquals("0:00", player.getDuration(new Track("A", "X", "u", "a", 0, 1)));
    }
}
