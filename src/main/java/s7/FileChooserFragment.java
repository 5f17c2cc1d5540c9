package s7;

import androidx.fragment.app.FragmentManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;

import app.document.FileEntry;

/**
 * The print job of the document preview: the task that hands its files on, the screen that is
 * told of the result, and the timer that runs while the screen is in the background.
 */
public class FileChooserFragment {

    /** Told of the job's progress and of its end. */
    public interface FileChooserListener {
        void onJobStatus(FileChooserFragment chooser, ArrayList<FileEntry<?>> retOutlist, URI retUri, int result);

        void onJobFinished(FileChooserFragment chooser, int result);
    }

    public FileChooserListener listener;
    public FragmentManager fragmentManager;
    public PrintJobTask task;
    public Timer backgroundTimer;
    public boolean backgroundTimeout;
    /** 1 while no task is running. */
    public int state = 1;

    public FileChooserFragment() {
    }

    /** Ends the job: the timer stops and the task is dropped. */
    public synchronized void clear() {
        stopBackgroundTimer();
        task = null;
        state = 1;
    }

    public void stopBackgroundTimer() {
        Timer timer = backgroundTimer;
        if (timer != null) {
            timer.cancel();
            backgroundTimer = null;
        }
    }
}
