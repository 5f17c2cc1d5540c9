/*
 * Runs on a background thread to turn a WebView's content into a series of JPEG pages, working
 * with the UI side through the public fields, the handler and listener messages. run() waits five
 * seconds, then blocks until another thread sets proceed and notifies this object. It then scrolls
 * the WebView page by page through the handler, pausing two seconds each time, and blocks for
 * proceed again. Finally it slices the picture held at that point into A4-proportioned bitmaps
 * written to AppStorage.tempDir. cancel() sets cancelled and wakes any wait, and each phase checks
 * the flag before going on.
 */
package app.exif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import app.media.AppStorage;
import app.media.MediaFiles;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public final class PageCaptureTask implements Runnable {
    public EulaActivity.ProgressHandler listener;
    public Handler handler;
    public WebView webView;
    public Picture picture;
    public int pageHeight;
    public int totalHeight;
    public String outputDir;
    public ArrayList<Uri> resultUris;
    public String errorMessage;
    public ContentResolver resolver;
    /**
     * Set by another thread, together with picture, to release one of the two proceed waits in
     * run(); run() resets it to false after each wait, so the second wait needs a fresh signal.
     */
    public boolean proceed;
    public boolean cancelled;
    public boolean waitForStart;
    /**
     * Percentage reported through message 3, capped at 100 by addProgress.
     */
    public double progress;
    public int scrollY;
    /**
     * Scratch value for the timed waits in run(); it holds the milliseconds already waited.
     */
    public long elapsed;

    /**
     * Takes the lock so that both the flag change and notifyAll reach a thread blocked in any wait
     * in run(), which then re-checks cancelled and leaves its loop.
     */
    public final void cancel() {
        try {
            synchronized (this) {
                this.cancelled = true;
                this.notifyAll();
            }
        } catch (Exception unused) {
            unused.toString();
        }
    }

    public final void sendStatus(int msg) {
        // Once cancelled is set, nothing more is sent to the listener.
        if (this.listener != null && !this.cancelled)
            this.listener.sendEmptyMessage(msg);
    }

    public final void addProgress(double value) {
        if (this.cancelled)
            return;

        // Caps the running total, e.g. 90 plus 15 gives 100, and then reports message 3.
        if ((this.progress += value) > 100)
            this.progress = 100;

        this.sendStatus(3);
    }

    @Override
    public final void run() {
        ArrayList<Uri> outputFiles;
        OutputStream stream;
        Bitmap bitmap;
        Canvas canvas;
        Uri uri;
        int pictureWidth;
        int pictureHeight;
        int startY;
        int bitmapHeight;
        double scale;
        android.graphics.Picture visualPicture;
        ContentResolver contentResolver;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Without waitForStart the task ends at once, with outputDir copied into errorMessage
        // before message -1.
        if (!this.waitForStart) {
            this.errorMessage = this.outputDir;
            this.sendStatus(-1);
            return;
        }
        try {
            synchronized (this) {
                long start = System.currentTimeMillis();
                // Five-second wait measured from start, re-waiting only the remainder after an
                // early wake-up; cancel() cuts it short.
                while (!this.cancelled && (this.elapsed = System.currentTimeMillis() - start) < 5000)
                    wait(5000 - this.elapsed);
            }
        } catch (InterruptedException ignored) {
        }
        if (this.cancelled) {
            this.sendStatus(1);
            return;
        }
        this.sendStatus(2);
        try {
            synchronized (this) {
                // Leaves only when proceed or cancelled is true, so a spurious wake-up just waits
                // again.
                for (; !this.proceed && !this.cancelled; wait()) ;
                this.proceed = false;
            }
        } catch (InterruptedException ignored) {
        }
        if (this.cancelled) {
            this.sendStatus(1);
            return;
        }
        // picture must have been supplied during the wait above.
        if (this.picture == null) {
            this.sendStatus(-1);
            return;
        }
        outputFiles = null;
        if (this.totalHeight > 0 && this.pageHeight > 0) {
            // picture is cleared so that the one checked after scrolling must be supplied afresh.
            this.picture = null;
            // Ceiling division: totalHeight 2500 and pageHeight 1000 give 3 pages, so each scroll
            // step adds 50 / 3, about 16.7 percent.
            long pageCount = (this.totalHeight + this.pageHeight - 1) / this.pageHeight;
            double scrollProgress = (100 - 50) / (double) pageCount;
            this.scrollY = this.pageHeight;
            while (this.scrollY < this.totalHeight) {
                if (this.cancelled) {
                    this.sendStatus(1);
                    return;
                }
                // The last step is clamped so the viewport ends at the bottom: with the numbers
                // above, scrollY goes to 1000, then 2000 clamped to 1500, and 2500 ends the loop
                // after two scrolls.
                this.scrollY = Math.min(this.scrollY, this.totalHeight - this.pageHeight);
                // Freezes the position, because scrollY changes before the posted Runnable runs.
                final int targetY = this.scrollY;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the handler's thread and reads cancelled at that moment, so
                            // a cancel scrolls back to the top.
                            webView.scrollTo(0, cancelled ? 0 : targetY);
                        } catch (Exception unused) {
                            unused.toString();
                        }
                    }
                });
                try {
                    // Two-second pause after each scroll, cut short by cancel(); this code is
                    // outside the anonymous Runnable, so it locks the task itself.
                    synchronized (this) {
                        long start = System.currentTimeMillis();
                        while (true) {
                            if (this.cancelled) {
                                break;
                            }
                            this.elapsed = System.currentTimeMillis() - start;
                            if (this.elapsed < 2000) {
                                this.wait(2000 - this.elapsed);
                                continue;
                            }
                            break;
                        }
                    }
                } catch (InterruptedException ignored) {
                }
                this.addProgress(scrollProgress);
                this.scrollY += this.pageHeight;
            }
            // Snaps progress to exactly 50, dropping any rounding from the per-step additions.
            this.progress = 50;
            this.addProgress(0);
            this.sendStatus(2);
            try {
                synchronized (this) {
                    for (; !this.proceed && !this.cancelled; this.wait()) ;
                    this.proceed = false;
                }
            } catch (InterruptedException ignored) {
            }
            if (this.cancelled) {
                this.sendStatus(1);
                return;
            }
            if (this.picture != null) {
                if (this.picture.getWidth() > 0 && this.picture.getHeight() > 0) {
                    // Brings progress to 55 before the pages are written.
                    this.addProgress(5);
                    if (this.cancelled) {
                        this.picture = null;
                    } else {
                        visualPicture = picture;
                        contentResolver = this.resolver;
                        // The rest of the 100, normally 45 here, is shared among the output pages.
                        int progressDelta = (int) (100 - progress);
                        ArrayList<Uri> createdUris = new ArrayList<>();

                        createdUris.clear();
                        if (visualPicture != null) {
                            pictureWidth = visualPicture.getWidth();
                            pictureHeight = visualPicture.getHeight();
                            // page height in A4 proportions (297 x 210)
                            bitmapHeight = (int) ((double) pictureWidth * 297 / 210);
                            stream = null;
                            bitmap = null;
                            try {
                                bitmap = android.graphics.Bitmap.createBitmap(pictureWidth, bitmapHeight, android.graphics.Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(bitmap);
                                // Example: width 1080 gives bitmapHeight 1527, and a 4000-high
                                // picture gives a scale of about 2.62, rounded up to 3 pages, so
                                // each page adds 45 / 3 = 15.
                                scale = (double) pictureHeight / bitmapHeight;
                                startY = progressDelta / (int) Math.ceil(scale);

                                for (int y = 0; !cancelled && y < pictureHeight; y += bitmapHeight) {
                                    canvas.drawColor(android.graphics.Color.WHITE);
                                    // translate accumulates on the canvas, so each page after the
                                    // first shifts the drawing up one more bitmapHeight; the white
                                    // fill clears the previous page first.
                                    if (y != 0)
                                        canvas.translate(0, -bitmapHeight);
                                    else
                                        canvas.translate(0, 0);
                                    visualPicture.draw(canvas);
                                    // Each page becomes a quality-100 JPEG in AppStorage.tempDir,
                                    // named after the current time in milliseconds.
                                    uri = android.net.Uri.fromFile(new java.io.File(AppStorage.tempDir + "/temp_" + System.currentTimeMillis() + ".jpg"));
                                    stream = contentResolver.openOutputStream(uri);

                                    if (stream != null) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                                        try {
                                            stream.close();
                                        } catch (IOException ioe) {
                                            errorMessage = outputDir;
                                            ioe.toString();
                                        }
                                    }
                                    stream = null;
                                    // The URI is recorded whether or not a stream was opened.
                                    createdUris.add(uri);
                                    addProgress(startY);
                                }
                            } catch (Exception ex) {
                                errorMessage = outputDir;
                                ex.toString();
                            } catch (OutOfMemoryError error) {
                                errorMessage = outputDir;
                                error.toString();
                            } finally {
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (IOException ioe) {
                                        errorMessage = outputDir;
                                        ioe.toString();
                                    }
                                }
                                if (bitmap != null)
                                    bitmap.recycle();
                                // A recorded error or a cancel deletes every file written so far
                                // and empties the list, so a partial set of pages is never
                                // returned.
                                if (!errorMessage.equals("") || cancelled) {
                                    try {
                                        MediaFiles.deleteUris(createdUris, contentResolver);
                                    } catch (Exception ex) {
                                        ex.toString();
                                    }
                                    createdUris.clear();
                                }
                            }
                        }
                        // An empty list becomes null so that the end of run() reports failure;
                        // otherwise picture is released.
                        if (createdUris.size() < 1)
                            createdUris = null;
                        else
                            this.picture = null;
                        outputFiles = createdUris;
                    }
                } else {
                    this.errorMessage = this.outputDir;
                }
            }
        } else {
            this.errorMessage = this.outputDir;
            this.sendStatus(-1);
            return;
        }
        this.resultUris = outputFiles;
        // A null result from any failure path sends -1; success sends a final progress message at
        // 100 and then message 0.
        if (this.resultUris == null) {
            this.sendStatus(-1);
        } else {
            this.progress = 100;
            this.addProgress(0);
            this.sendStatus(0);
        }
    }
}
