package app.print.document;

import java.util.ArrayList;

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
}
