/*
 * Holds one track's metadata, which Data serializes as part of a list. It also holds a cover
 * drawable fetched lazily from artworkUrl: over HTTP for web addresses, or through the content
 * resolver for android.resource ones.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * One track. The URL it is made with is its API URL; setUrl replaces only the URL that is played.
 * The cover is loaded from artworkUrl on first use and not saved with the track.
 */
public class Track implements Serializable {
    private String title;
    private String artist;
    private String url;
    /**
     * Copied from url once in the constructor. setUrl never changes it, so it keeps the address
     * the track was made with.
     */
    private String soundCloudAPIurl;
    private String artworkUrl;
    /**
     * In milliseconds, as PlayerTest shows: 185000 displays as 3:05.
     */
    private int duration;
    /**
     * removeDuplicates treats tracks with the same id as the same track.
     */
    private long id;
    /**
     * Being transient, a track read back from a file has no cover until getDrawable loads it
     * again.
     */
    private transient Drawable drawable;

    public Track(String title, String artist, String url, String artworkUrl, int duration, long id){
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.soundCloudAPIurl = url;
        this.artworkUrl = artworkUrl;
        this.duration = duration;
        this.id = id;
    }

    public String getTitle(){
        return title;
    }

    public String getArtist(){
        return artist;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getSoundCloudAPIurl(){
        return soundCloudAPIurl;
    }

    public int getDuration(){
        return duration;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public long getId(){
        return id;
    }

    /**
     * A failed load only prints the error and leaves drawable null, so the next call tries again.
     * Once loaded, the same object is returned on every later call.
     */
    public Drawable getDrawable(){
        if(drawable == null) {
            try {
                // Needs MainActivity.c to be set for non-HTTP addresses such as the bundled
                // android.resource cover.
                InputStream stream = artworkUrl.startsWith("http") ? new URL(artworkUrl).openStream()
                        : MainActivity.c.getContentResolver().openInputStream(Uri.parse(artworkUrl));
                drawable = Drawable.createFromStream(stream, artworkUrl);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
