package app.printer.select3;

import app.cloud.CloudParser;
import app.cloud.CloudSession;
import app.cloud.ContentsListCallbackImpl;
import app.concurrent.JobRepository;

public final class FetchContentsRunnable implements Runnable {

    public final ParentHolder owner;

    public FetchContentsRunnable(ParentHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BaseLoader loader = owner.loader;
        loader.view.showProgress();
        loader.view.showList();

        // Request the contents list when nothing is loaded yet.
        if (loader.items.isEmpty()) {
            CloudParser parser = loader.parser;
            String accountId = loader.accountId;
            String folderId = loader.folderId;
            int offset = loader.offset;
            int requestType = loader.requestType;
            JobRepository repository = new JobRepository(parser);
            // ready is reset before the request, so a cancel from an earlier fetch does not
            // apply to this one.
            parser.ready = false;
            ContentsListCallbackImpl callback = new ContentsListCallbackImpl(parser, requestType, repository, accountId, folderId, offset);
            CloudParser.CCS_LIBRARY.getContentsList(accountId, folderId, offset, 100, callback);
            // showContent is called right after the request is sent, not when the callback
            // returns.
            loader.view.showContent();
        }
    }
}
