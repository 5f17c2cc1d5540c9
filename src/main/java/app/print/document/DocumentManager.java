package app.print.document;

import java.util.ArrayList;

import app.concurrent.ReaderHelper;
import print.job.PrintJobQueue;

/**
 * The documents being rendered for printing (PrintJobQueue items); one list for the whole app.
 */
public final class DocumentManager {

    private static final DocumentManager instance = new DocumentManager();

    public final ArrayList documents = new ArrayList();

    public static DocumentManager getInstance() {
        return instance;
    }

    public void clear() {
        documents.clear();
    }

    /** The page shown now (ReaderHelper.nextId) has been made in the first document. */
    public boolean canPrintNowPage() {
        return !documents.isEmpty() && ((PrintJobQueue) documents.get(0)).getJob(ReaderHelper.nextId) != null;
    }
}
