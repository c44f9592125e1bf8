/*
 * Keeps a track list across starts by writing the whole list as one Java-serialized object to a
 * private app file and reading it back. Track's cover drawable is transient, so it is not saved.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Saves and reads lists of tracks in the app's private files.
 */
public class Data {
    public void writeData(List<Track> tracks, Context context, String file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE))) {
            out.writeObject(tracks);
        }
    }

    /**
     * A missing file or an unknown class throws to the caller. The unchecked cast fails here only
     * if the stored object is not a List; wrong element types fail later, when an element is used
     * as a Track.
     */
    @SuppressWarnings("unchecked")
    public List<Track> readData(Context context, String file) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(file))) {
            return (List<Track>) in.readObject();
        }
    }
}
