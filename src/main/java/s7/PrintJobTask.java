package s7;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.document.FileEntry;
import app.document.RemoteRoot;
import app.network.SessionState;
import l7.ScreenRouter;

/**
 * Hands the files of the document preview to the print preview, which reads them from the
 * session.
 */
public class PrintJobTask {

    public FileChooserFragment owner;
    /** True while the files are being handed on. */
    public boolean running;

    public PrintJobTask() {
    }

    /**
     * Only files under a local root are handed on.
     *
     * @return 0 once the print preview is opened, 1 when the root is not local
     */
    public synchronized int start(ArrayList<FileEntry<?>> files, RemoteRoot root, FragmentManager fragmentManager) {
        if (root.rootUri == null || !"file".equals(root.rootUri.getScheme())) {
            return 1;
        }
        running = true;
        owner.state = 0;
        SessionState.pendingItemList = files;
        ScreenRouter.instance.transitionToWithArgs(ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW, null, null);
        running = false;
        owner.state = 1;
        if (owner.listener != null) {
            owner.listener.onJobFinished(owner, 0);
        }
        return 0;
    }
}
