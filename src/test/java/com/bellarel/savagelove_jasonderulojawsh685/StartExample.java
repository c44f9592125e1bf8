/*
 * Launches the app once against the local server and the stub ads. It prints the now-playing
 * title, the time stamps and the sizes of the queue and similar lists, then draws the window into
 * a bitmap and saves it as a PNG. NATIVE graphics mode is what makes the drawing produce real
 * pixels.
 */
package com.bellarel.savagelove_jasonderulojawsh685;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would see it: `mvn test -Dtest=StartExample`. Prints what the player
 * shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch();
        System.out.println("Now playing: " + ((TextView) activity.findViewById(R.id.textView)).getText());
        System.out.println("Time: " + ((TextView) activity.findViewById(R.id.currentTimeStamp)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.totalTimeStamp)).getText());
        System.out.println("Queue: " + ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount()
                + " tracks; similar: " + ((RecyclerView) activity.findViewById(R.id.recycler_view_similar_tracks)).getAdapter().getItemCount() + " tracks");
        View window = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. The qualifiers give a 360×640 dp screen at xhdpi,
        // which has 2 px per dp.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target folder must exist, as it
        // does under Maven.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
