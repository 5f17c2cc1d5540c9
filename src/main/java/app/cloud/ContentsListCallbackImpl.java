/*
 * Handles one page of a cloud folder listing. success parses the page, reads paging.nextToken to
 * decide whether more pages exist, appends the items to the CloudSession held as callback.target,
 * updates the loader's paging state and posts UI work through the loader's handler. error retries
 * once on code 1002 after half a second; otherwise, while service.ready is false, it reports the
 * code through callback.onSignInResult. A parse failure reports -1 the same way.
 */
package app.cloud;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import app.concurrent.JobRepository;
import app.printer.select3.BaseLoader;
import app.printer.select3.ParentHolder;
import app.printer.select3.ConnectRunnable;
import app.printer.select3.EmptyListRunnable;
import app.printer.select3.FetchContentsRunnable;
import app.webarchive.ImportItem;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.FileListAdapter;
import jp.co.fenrovex.libccs.LibCCS;

// получение списка файлов облака
public final class ContentsListCallbackImpl implements LibCCS.GetContentsListCallback  {
    public final CloudParser service;

    public final int offset;

    public final JobRepository callback;

    public final String folderId;

    public final String sortOrder;

    public final int pageSize;

    /**
     * Set only on the retry listener, which limits code 1002 retries to one per request.
     */
    private boolean retried;

    public ContentsListCallbackImpl(CloudParser service, int offset, JobRepository callback, String folderId, String sortOrder, int pageSize) {
        this.service = service;
        this.offset = offset;
        this.callback = callback;
        this.folderId = folderId;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
    }

    @Override
    public final void error(@NonNull LibCCS.ErrorInfo errorInfo) {
        Objects.toString(errorInfo);

        // Ошибка 1002: повтор запроса через 0.5 секунды
        if (!retried && Integer.valueOf(1002).equals(errorInfo.getErrorCode())) {
            try { Thread.sleep(500L); } catch (InterruptedException e) { /* ignore */ }

            service.ready = false;
            final ContentsListCallbackImpl listener = new ContentsListCallbackImpl(service, offset, callback, folderId, sortOrder, pageSize);
            listener.retried = true;
            // The single retry rebuilds the listener with the same offset, folder, sort order and
            // page size.
            CloudParser.CCS_LIBRARY.getContentsList(folderId, sortOrder, pageSize, 100, listener);
        } else if (!service.ready) {
            callback.onSignInResult(errorInfo.getErrorCode());
        }
    }

    @Override
    public final void progress(int percent) {}

    @Override
    public final void success(final Map result) {
        ArrayList<ImportItem> items;
        boolean noMoreData;

        try {
            int defValue = offset;
            // Any exception from parsing or from the paging checks below, including a missing
            // paging map, ends in onSignInResult(-1) and no state is changed.
            items = CloudParser.parseContents(service, result, defValue);

            @SuppressWarnings("unchecked")
            Map<String, String> paging = (Map<String, String>) result.get("paging");
            String nextToken = paging.get("nextToken");
            // A missing nextToken marks the last page and the literal "next" means more pages
            // follow; any other value is treated as a malformed response and reported as -1.
            if (nextToken == null) {
                noMoreData = true;
            } else if (nextToken.equals("next")) {
                noMoreData = false;
            } else {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            callback.onSignInResult(-1);
            return;
        }

        // callback.target must be a CloudSession or the cast throws.
        CloudSession session = (CloudSession) callback.target;
        // Items build up across pages, so the list is created on the first page and only appended
        // to afterwards.
        if (session.items == null) {
            session.items = new ArrayList<>();
        }
        session.items.addAll(items);

        ParentHolder holder = session.holder;
        BaseLoader presenter = holder.loader;
        presenter.isLastPage = noMoreData;
        // The loader returns to IDLE and records whether this was the last page before any UI work
        // is posted.
        presenter.loadState = BaseLoader.LoadState.IDLE;
        Handler handler = presenter.handler;
        if (presenter.view != null) {
            String currentFolder = presenter.currentFolder;
            // ConnectRunnable is posted only when currentFolder is the empty string.
            if (currentFolder != null && currentFolder.equals("")) {
                handler.post(new ConnectRunnable(holder));
            }
        }

        boolean empty = items.isEmpty();
        FileListAdapter adapter = presenter.fileListAdapter;
        // The empty-list view appears only when this page is empty, it is the last page and the
        // adapter holds nothing, such as an empty single-page folder; an empty last page after
        // earlier pages takes the else branch instead.
        if (empty && presenter.isLastPage && adapter.getCount() <= 0) {
            if (presenter.view != null) {
                handler.post(new EmptyListRunnable(holder, items));
            }
        } else {
            // The first page becomes the adapter list; later pages append to it, on the UI thread
            // ahead of the posted notification.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.items == null) {
                        adapter.items = items;
                    } else {
                        adapter.items.addAll(items);
                    }
                }
            });
            // pageCount is advanced only on this branch, so the empty-list case leaves it
            // unchanged.
            presenter.pageCount++;
            if (presenter.view != null) {
                handler.post(new FetchContentsRunnable(holder));
            }
        }
    }
}
