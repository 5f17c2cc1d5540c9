package app.target;

/** A scan job as its service sees it: it reports how many pages are done. */
public abstract class ScanJobBase {
    public abstract int getCurrentPage();
}
