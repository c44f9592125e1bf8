/*
 * Binds Track objects to rows of the track_row layout for any RecyclerView. Each bind reads the
 * track at that position, asks it for its cover (which Track loads once and caches) and joins the
 * artist and title.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list of tracks, a row each with the cover and "artist - title". It reads the very list
 * it is given, so changes to that list show after a notify.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private List<Track> tracks;

    // The flag tells the similar-tracks list from the others; rows look the same in both.
    public RecyclerAdapter(List<Track> tracks, boolean similarTracks){
        this.tracks = tracks;
    }

    /**
     * Holds the row's two views, looked up once per inflated row rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;

        public ViewHolder(View view){
            super(view);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Track track = tracks.get(position);
        // On first use this may open the cover's stream during binding. If loading failed, the
        // cover is null and the image is cleared.
        holder.cover.setImageDrawable(track.getDrawable());
        // A track with no artist shows as "null - Title", because Java string joining prints null.
        holder.title.setText(track.getArtist() + " - " + track.getTitle());
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
