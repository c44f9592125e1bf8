/*
 * Drives the music-player screen: one static MediaPlayer plays the current track, and the fragment
 * shows its cover, title, elapsed and total time, the shared queue and a list of related tracks.
 * prepareTrack loads playerTrack into the player, then rebuilds the static related-tracks list and
 * marks that list's adapter for rebuilding. onCreateView wires the views, a 100 ms polling timer,
 * and the play, next, previous, seek and completion handlers. Next and completion both move the
 * queue head into playerTrack, save history and queue, and call prepareTrack. Static fields keep
 * player state across fragment instances, so playerTrack must be set before prepareTrack or
 * onCreateView runs.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerFragment extends Fragment{
    /**
     * Set while the user drags the seek bar so that timer ticks do not overwrite the position
     * being chosen.
     */
    private Boolean seekBarIsBeingTouched = false;
    /**
     * Cleared after each track change so that the next tick while playing calls setUp and rereads
     * the new duration.
     */
    private Boolean setUpisDone = false;
    /**
     * Reassigned to MainActivity.queue itself in onCreateView and refresh, so get(0) and remove(0)
     * below act directly on the shared queue.
     */
    private List<Track> tracks = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewSimilarTracks;
    public TextView textView;
    public TextView currentTimeStamp;
    public TextView totalTimeStamp;
    public ImageView imageView;
    private static SeekBar seek_bar;
    /**
     * Current track, shared by all instances; prepareTrack, setUp and the view setup all read it
     * and expect it to be non-null.
     */
    public static Track playerTrack;
    public RecyclerAdapter itemsAdapter;
    public RecyclerAdapter itemsAdapterSimilarTracks;
    /**
     * Replaced with a new list on every setSimilarTracks call, so an adapter built earlier keeps
     * pointing at the previous list until refreshSimilarTracks or onCreateView builds a new one.
     */
    private static List<Track> similarTracks;
    /**
     * False from the start of prepareTrack until the track is loaded; the play button and seek-bar
     * release do nothing while it is false.
     */
    public static Boolean songIsReady = false;
    private AdView mAdView;
    /**
     * Built lazily, either by prepareTrack or on the fallback path in onCreateView, and then
     * reused for every ad load.
     */
    private static AdRequest adRequest;
    /**
     * The single player shared by every instance. For offline tracks prepareTrack releases it and
     * replaces it with a new object, which gets the completion listener again.
     */
    static MediaPlayer song = new MediaPlayer();
    SoundcloudAPI soundcloudAPI;
    /**
     * Set by setSimilarTracks once the related list is rebuilt, telling the next onCreateView to
     * create a new adapter rather than reuse itemsAdapterSimilarTracks.
     */
    private static boolean resetRecyclerViewSimilarTracks = true;
    /**
     * Started in onCreateView and cancelled in onDestroyView, so each view has its own timer.
     */
    private CountDownTimer timer;
    /**
     * Static so prepareTrack can attach it to a replacement player; it holds the views of
     * whichever instance last ran onCreateView.
     */
    private static MediaPlayer.OnCompletionListener completionListener;

    public PlayerFragment(){
        long start = System.currentTimeMillis();
        // The API object is copied once here, so a later change to MainActivity.soundcloudAPI is
        // not seen by this instance.
        this.soundcloudAPI = MainActivity.soundcloudAPI;
        long end = System.currentTimeMillis();
        System.out.println("player constructor time: " + (end - start));
    }

    /**
     * Loads playerTrack into the shared player and starts it when start is true. Offline tracks
     * are prepared synchronously on a new player, so the duration is available at once. Online
     * tracks are prepared in the background, and songIsReady stays false until onPrepared runs.
     * Every exception is printed and swallowed, so setSimilarTracks still runs even when loading
     * fails.
     */
    public static void prepareTrack(boolean start){
        try {
            System.out.println("prepare started");
            songIsReady = false;
            // Reset returns the player to the idle state, which setDataSource requires when the
            // player already held a track.
            song.reset();
            try {
                song.setDataSource(playerTrack.getUrl());
                System.out.println(playerTrack.getUrl());
                // Offline tracks are recognised only by "bellarel" appearing in their URL.
                if (playerTrack.getUrl().contains("bellarel")) {//if track is offline
                    System.out.println("offline");
                    song.release();
                    // MediaPlayer.create returns an already prepared player, so prepareAsync and a
                    // prepared listener are not needed on this path.
                    song = MediaPlayer.create(MainActivity.c, Uri.parse(playerTrack.getUrl()));
                    // The new object has none of the old player's listeners, so the completion
                    // handler must be attached again here.
                    song.setOnCompletionListener(completionListener);
                    System.out.println("track is set");
                    songIsReady = true;
                    // The track's stored duration is overwritten with the player's figure, which
                    // setUp later compares against.
                    playerTrack.setDuration(song.getDuration());
                    if(start) {
                        song.start();
                    }
                } else {//track is online
                    song.prepareAsync();
                    System.out.println("online");
                    song.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            songIsReady = true;
                            if(start) {
                                song.start();
                            }
                            // Duration is taken only after preparation, because the player cannot
                            // report it before then.
                            playerTrack.setDuration(song.getDuration());
                        }
                    });
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Building the request here means onCreateView normally finds one ready.
            if(PlayerFragment.adRequest == null){
                PlayerFragment.adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // This runs a network request on the calling thread and replaces similarTracks before
        // returning.
        setSimilarTracks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.player, container, false);

        //advertisement
        mAdView = root.findViewById(R.id.adView);
        // If loading with the shared request throws a NullPointerException, a new request is built
        // and the load is retried once.
        try {
            mAdView.loadAd(adRequest);
        } catch (NullPointerException e){
            PlayerFragment.adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        //tracker
        seek_bar = root.findViewById(R.id.seekBar);
        // Only the top and bottom padding is removed; the side padding stays as the layout set it.
        seek_bar.setPadding(seek_bar.getPaddingLeft(), 0, seek_bar.getPaddingRight(), 0);
        // This is a first estimate; setUp sets the final maximum once the track is known to be
        // loaded.
        seek_bar.setMax(song.getDuration());
        final Button play_button = root.findViewById(R.id.playButton);

        //disable forced dark mode on the cover art
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ImageView imageView = root.findViewById(R.id.imageView);
            imageView.setForceDarkAllowed(false);
        }

        //player cover art
        imageView = root.findViewById(R.id.imageView);
        imageView.setImageDrawable(this.playerTrack.getDrawable());

        //player name,author of track
        textView = root.findViewById(R.id.textView);
        String authorTrack = this.playerTrack.getArtist() + " - " + this.playerTrack.getTitle();
        textView.setText(authorTrack);

        //play button and times stamp
        final Drawable playDrawable = getContext().getDrawable(R.drawable.outline_play_arrow_24);
        playDrawable.setTint(getContext().getColor(R.color.colorPrimary));
        final Drawable pauseDrawable = getContext().getDrawable(R.drawable.outline_pause_24);
        pauseDrawable.setTint(getContext().getColor(R.color.colorPrimary));
        final Drawable nextDrawable = getContext().getDrawable(R.drawable.ic_baseline_skip_next_24);
        nextDrawable.setTint(getContext().getColor(R.color.colorPrimary));
        final Drawable previousDrawable = getContext().getDrawable(R.drawable.ic_baseline_skip_previous_24);
        previousDrawable.setTint(getContext().getColor(R.color.colorPrimary));

        this.currentTimeStamp = root.findViewById(R.id.currentTimeStamp);
        this.totalTimeStamp = root.findViewById(R.id.totalTimeStamp);

        final Button next_button = root.findViewById(R.id.nextButton);
        next_button.setBackground(nextDrawable);
        final Button previous_button = root.findViewById(R.id.previousButton);
        previous_button.setBackground(previousDrawable);

        // A new view can open while the previous instance's playback continues, so the icon
        // follows the player's actual state.
        if(song.isPlaying()){
            play_button.setBackground(pauseDrawable);
        } else {
            play_button.setBackground(playDrawable);
        }

        // An adapter kept from an earlier view is reused; in both branches tracks is pointed at
        // the current queue first.
        if(this.itemsAdapter == null) {
            tracks = MainActivity.queue;
            recyclerView = root.findViewById(R.id.recycler_view);
            this.itemsAdapter = new RecyclerAdapter(tracks, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(itemsAdapter);
        } else {
            tracks = MainActivity.queue;
            recyclerView = root.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(itemsAdapter);
        }
        // A new related-tracks adapter is built only after prepareTrack has replaced
        // similarTracks; otherwise the existing adapter is reattached to the new view.
        if(resetRecyclerViewSimilarTracks) {
            recyclerViewSimilarTracks = root.findViewById(R.id.recycler_view_similar_tracks);
            itemsAdapterSimilarTracks = new RecyclerAdapter(similarTracks, true);
            recyclerViewSimilarTracks.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewSimilarTracks.setAdapter(itemsAdapterSimilarTracks);
            resetRecyclerViewSimilarTracks = false;
        } else {
            recyclerViewSimilarTracks = root.findViewById(R.id.recycler_view_similar_tracks);
            recyclerViewSimilarTracks.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewSimilarTracks.setAdapter(itemsAdapterSimilarTracks);
        }

        // 1,000,000,000 ms is about 11.6 days, so this works as an open-ended poll every 100 ms
        // until onDestroyView cancels it.
        timer = new CountDownTimer(1000000000,100){

            @Override
            public void onTick(long l) {
                // The seek bar and icon only update while playing, but the elapsed-time text below
                // updates on every tick, even when paused.
                if(song.isPlaying()) {
                    if(!seekBarIsBeingTouched) {
                        seek_bar.setProgress(song.getCurrentPosition());
                    }
                    // setUp runs on the first tick that finds the player playing after a track
                    // change, when the player can report the new track's duration.
                    if(!setUpisDone){
                        setUp();
                    }
                    play_button.setBackground(pauseDrawable);
                }
                // Whole seconds played. For example, 754321 ms gives 754 s, which is shown as "12:34".
                int currentSeconds = song.getCurrentPosition()/1000;
                Integer curMin = currentSeconds/60;
                Integer curSec = currentSeconds%60;
                String secStr = curSec.toString();
                // Single-digit seconds are zero-padded, so 65 s is shown as "1:05" rather than
                // "1:5".
                if (curSec<10){
                    secStr = "0" + secStr;
                }
                String currentTime = curMin.toString()+":"+secStr;
                currentTimeStamp.setText(currentTime);
            }

            @Override
            public void onFinish() {

            }
        }.start();

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarIsBeingTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the flag lets ticks update progress again. Once the track is ready,
                // playback always resumes at the chosen position, even if it was paused before the
                // drag; before that the drop is ignored, like a tap on play.
                seekBarIsBeingTouched = false;
                if(songIsReady) {
                    song.pause();
                    song.seekTo(seekBar.getProgress());
                    song.start();
                    song.seekTo(seekBar.getProgress());
                    play_button.setBackground(pauseDrawable);
                }
            }
        });

        // Rebuilt on every onCreateView, so it updates the text and image views of the newest
        // instance. When the queue is empty, nothing happens and the player stays stopped at the
        // end.
        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (MainActivity.queue.size()>0){
                    try {
                        // Before playback the head's stream URL is fetched again from its API
                        // address; on a JSON error or a null response, the stored URL is kept.
                        tracks.get(0).setUrl(soundcloudAPI.getWebpageObject(tracks.get(0).getSoundCloudAPIurl()).getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e){

                    }
                    // The order matters: the head becomes playerTrack and is pushed to the front
                    // of the history (with duplicates removed), and only then is it removed from
                    // the queue.
                    playerTrack = tracks.get(0);
                    MainActivity.recentTracks.add(0,tracks.get(0));
                    MainActivity.recentTracks = MainActivity.removeDuplicates(MainActivity.recentTracks);
                    tracks.remove(0);
                    Data data = new Data();
                    // Both lists are written after each change, so the saved queue and history
                    // match what is shown.
                    try {
                        data.writeData(MainActivity.recentTracks, MainActivity.c, "recentTracks.bin");
                        data.writeData(MainActivity.queue, MainActivity.c, "queue.bin");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MainActivity.refreshHistory();
                    MainActivity.refreshQueue();
                    // prepareTrack rebuilds similarTracks synchronously, so refreshSimilarTracks
                    // on the next line already sees the new list.
                    PlayerFragment.prepareTrack(true);
                    refreshSimilarTracks();
                    imageView.setImageDrawable(playerTrack.getDrawable());
                    String authorTrack = playerTrack.getArtist() + " - " + playerTrack.getTitle();
                    textView.setText(authorTrack);
                    // Lets the next tick call setUp again with the new track's duration.
                    setUpisDone = false;
                }
            }
        };
        // Attached to the current player; an offline load in prepareTrack reattaches it to the new
        // player it creates.
        song.setOnCompletionListener(completionListener);

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("clicked play");
                // Taps before the track is ready fall through both branches and are ignored.
                if(song.isPlaying() && songIsReady){
                    song.pause();
                    play_button.setBackground(playDrawable);
                } else if (songIsReady){
                    System.out.println("should start playing");
                    song.start();
                    play_button.setBackground(pauseDrawable);
                }
            }
        });

        // Skips to the next track with the same steps as the completion handler: refresh the URL,
        // move the queue head into the history, save both lists, then load and start it. An empty
        // queue makes the tap do nothing.
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.queue.size()>0) {
                    try {
                        tracks.get(0).setUrl(soundcloudAPI.getWebpageObject(tracks.get(0).getSoundCloudAPIurl()).getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e){

                    }
                    playerTrack = tracks.get(0);
                    MainActivity.recentTracks.add(0,tracks.get(0));
                    MainActivity.recentTracks = MainActivity.removeDuplicates(MainActivity.recentTracks);
                    tracks.remove(0);
                    Data data = new Data();
                    try {
                        data.writeData(MainActivity.recentTracks, MainActivity.c, "recentTracks.bin");
                        data.writeData(MainActivity.queue, MainActivity.c, "queue.bin");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MainActivity.refreshHistory();
                    MainActivity.refreshQueue();
                    PlayerFragment.prepareTrack(true);
                    refreshSimilarTracks();
                    imageView.setImageDrawable(playerTrack.getDrawable());
                    String authorTrack = playerTrack.getArtist() + " - " + playerTrack.getTitle();
                    textView.setText(authorTrack);
                    setUpisDone = false;
                }
            }
        });

        // Restarts the current track from zero and plays it, whether or not it was playing; it
        // does not return to an earlier track.
        previous_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    song.seekTo(0);
                    seek_bar.setProgress(0);
                    song.start();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        if(songIsReady) {
            play_button.setBackground(playDrawable);
        }

        // Fills in the total time and seek maximum immediately, and marks setup done so the timer
        // does not repeat it for this track.
        setUp();

        addSwipeFunctionality();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks from updating the widgets of a view that no longer exists.
        timer.cancel();
    }

    /**
     * Sets the total-time label and the seek-bar range. The player's duration is used when it is
     * within 10 s of the track's recorded duration, otherwise the recorded one. For example, a
     * player reporting 180000 ms against a recorded 185000 ms differs by 5000, so 180000 is used;
     * against a recorded 200000 ms a player reporting 30000 ms differs by 170000, so 200000 is
     * used.
     */
    public void setUp(){
        setUpisDone = true;

        String total = getDuration(playerTrack);
        totalTimeStamp.setText(total);

        if(Math.abs(song.getDuration() - playerTrack.getDuration()) < 10000) {
            seek_bar.setMax(song.getDuration());
        } else {
            seek_bar.setMax(this.playerTrack.getDuration());
        }
        seek_bar.setProgress(song.getCurrentPosition());
        System.out.println(song.getCurrentPosition());
    }

    /**
     * Formats the track's duration as minutes and zero-padded seconds, dropping leftover
     * milliseconds. For example, 185999 ms gives 185 s, which is 3 min 5 s, shown as "3:05".
     */
    public String getDuration(Track track){
        Integer minutes = (track.getDuration()/1000)/60;
        Integer seconds = (track.getDuration()/1000)%60;
        String secStr = seconds.toString();
        if (seconds < 10) {
            secStr = "0" + secStr;
        }
        return minutes.toString() + ":" + secStr;
    }

    /**
     * Installs two swipe helpers. Swiping a queue row either way removes that track from the
     * queue. Swiping a related-track row either way appends that track to the end of the queue.
     * Both then save the queue and redraw it. Both helpers disable drag reordering by returning
     * false from onMove.
     */
    public void addSwipeFunctionality(){
        ItemTouchHelper swipeToDeleteCallback = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The adapter position is used directly as the index into MainActivity.queue.
                int position = viewHolder.getAdapterPosition();
                Data data = new Data();
                // Both directions run the same steps; only the drawn background differs between
                // the two lists.
                switch (i) {
                    case ItemTouchHelper.LEFT:
                        MainActivity.queue.remove(position);
                        try {
                            data.writeData(MainActivity.queue, MainActivity.c,"queue.bin");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity.refreshQueue();
                        break;
                    case ItemTouchHelper.RIGHT:
                        MainActivity.queue.remove(position);
                        try {
                            data.writeData(MainActivity.queue,MainActivity.c, "queue.bin");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity.refreshQueue();
                        break;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Paints a red background with a delete icon behind the row as it is dragged,
                // before the default row drawing.
                new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .addBackgroundColor(ContextCompat.getColor(getContext(), R.color.red))
                        .addActionIcon(R.drawable.outline_delete_black_18)
                        .create()
                        .decorate();

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });
        swipeToDeleteCallback.attachToRecyclerView(recyclerView);

        ItemTouchHelper addToQueueCallback = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int position = viewHolder.getAdapterPosition();
                Data data = new Data();
                switch (i) {
                    case ItemTouchHelper.LEFT:
                        // The track is appended with no duplicate check, so swiping the same row
                        // twice queues it twice.
                        MainActivity.queue.add(similarTracks.get(position));
                        try {
                            data.writeData(MainActivity.queue, MainActivity.c,"queue.bin");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity.refreshQueue();
                        // The related track stays in its list, so the row is rebound to bring back
                        // the view the swipe moved off screen.
                        itemsAdapterSimilarTracks.notifyItemChanged(position);
                        break;
                    case ItemTouchHelper.RIGHT:
                        MainActivity.queue.add(similarTracks.get(position));
                        try {
                            data.writeData(MainActivity.queue,MainActivity.c, "queue.bin");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MainActivity.refreshQueue();
                        itemsAdapterSimilarTracks.notifyItemChanged(position);
                        break;
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Paints the primary color and a queue icon behind related-track rows, marking the
                // swipe as adding rather than deleting.
                new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .addBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                        .addActionIcon(R.drawable.outline_queue_black_18)
                        .create()
                        .decorate();

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        });
        addToQueueCallback.attachToRecyclerView(recyclerViewSimilarTracks);
    }

    /**
     * Rebuilds the queue adapter over the current queue, but attaches it only while the player tab
     * is selected; otherwise the new adapter is kept for the next onCreateView.
     */
    public void refresh(Context c){
        tracks = MainActivity.queue;
        this.itemsAdapter = new RecyclerAdapter(tracks, false);
        if (MainActivity.bottomNavigationView.getSelectedItemId() == R.id.nav_player) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(itemsAdapter);
        }
    }

    /**
     * Points the related-tracks list at the current similarTracks; it needs the view created by
     * onCreateView.
     */
    public void refreshSimilarTracks(){
        this.itemsAdapterSimilarTracks = new RecyclerAdapter(similarTracks,true);
        recyclerViewSimilarTracks.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSimilarTracks.setAdapter(itemsAdapterSimilarTracks);
    }

    /**
     * Refreshes the total-time label from playerTrack's stored duration, without touching the seek
     * bar.
     */
    public void setTotalTimeStamp(){
        totalTimeStamp.setText(getDuration(playerTrack));
    }

    public void setTitle(String titleText){
        textView.setText(titleText);
    }

    public void setImageViewDrawable(Drawable newDrawable){
        imageView.setImageDrawable(newDrawable);
    }

    /**
     * Rebuilds the related-tracks list for playerTrack. Without a connection it returns an empty
     * list and leaves the reset flag unchanged. Otherwise it asks the API for up to 10 related
     * tracks and makes a Track for each transcoding whose URL contains "progressive" after its
     * first two characters, adding the client id. A track with two such transcodings therefore
     * appears twice.
     */
    private static void setSimilarTracks(){
        similarTracks = new ArrayList<>();
        if(!MainActivity.connectionStatus){
            return;
        }

        String songId = String.valueOf(playerTrack.getId());
        String clientId = MainActivity.clientId;
        JSONObject jsonObject = MainActivity.soundcloudAPI.getWebpageObject("https://api-v2.soundcloud.com/tracks/"+songId+"/related?client_id="+clientId+"&limit=10&offset=0&linked_partitioning=1&app_version=1622130099&app_locale=en");
        try {
            JSONArray collection = jsonObject.getJSONArray("collection");
            for (int i=0; i<collection.length(); i++){
                JSONObject track = collection.getJSONObject(i);
                JSONArray transcodings = track.getJSONObject("media").getJSONArray("transcodings");
                for(int j=0;j<transcodings.length();j++){
                    String potentialUrl = transcodings.getJSONObject(j).getString("url");
                    if(potentialUrl.indexOf("progressive") > 1){
                        String url = potentialUrl + "?client_id="+MainActivity.clientId;
                        String authorName = null;
                        try {
                            // A track without publisher metadata or an artist field gets a null
                            // artist instead of being skipped.
                            authorName = track.getJSONObject("publisher_metadata").getString("artist");
                        } catch (Exception ignored){

                        }
                        // A missing title, artwork, duration or id field throws a JSONException,
                        // which ends the whole loop; tracks already added stay in the list.
                        Track songtrack = new Track(track.getString("title"), authorName, url, track.getString("artwork_url"), track.getInt("duration"), track.getLong("id"));
                        similarTracks.add(songtrack);
                    }

                }
            }
        } catch (JSONException | NullPointerException e) {
            // A NullPointerException means the request failed; the list stays empty.
            e.printStackTrace();
        }
        // Reached after a JSON failure as well, so the next onCreateView builds its adapter over
        // the partial or empty list.
        resetRecyclerViewSimilarTracks = true;
    }
}
