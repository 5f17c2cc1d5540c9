/*
 * Subclasses receive progress through onProgressChanged; reportProgress always passes a total of 0
 * while holding the listener's lock.
 */
package app.pdf2;

public abstract class ScanProgressListener {
    public int completedCount;
    public int pageState;
    public ScanJob job;

    public abstract void onProgressChanged(int current, int total);

    public final synchronized void reportProgress(int newProgress) {
        this.onProgressChanged(newProgress, 0);
    }
}
