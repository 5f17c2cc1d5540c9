package cloud;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Menu;

import java.util.ArrayList;

import app.cloud.CloudParser;
import app.cloud.CloudSession;
import app.cloud.ContentsListCallbackImpl;
import app.cloud.LogoutCallbackImpl;
import app.cloud.UserIdCallbackImpl;
import app.concurrent.JobRepository;
import app.exif.ImageData;
import app.printer.select3.BaseLoader;
import app.printer.select3.MessageHolder;
import app.printer.select3.ParentHolder;
import app.printer.select3.TextHolder;
import app.view.MainPresenterBase;
import app.view.MainView;
import app.webarchive.ImportItem;
import base.TaskContext;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.FileListAdapter;

/**
 * Presenter of the cloud content list: pages one folder of a cloud service into the adapter,
 * downloads the tapped files, keeps the selection and signs in or out. The cloud callbacks post
 * their results to this presenter as the loader's view, while a MainView is attached.
 */
public class CloudContentPresenter extends MainPresenterBase implements BaseLoader.View {

    public final Context context;
    public final BaseLoader loader = new BaseLoader();
    public final ParentHolder holder = new ParentHolder(loader);
    public MainView view;
    public Menu menu;
    /** Set once the root folder has been listed, which means the service is signed in. */
    public boolean signedIn;
    public boolean started;

    public CloudContentPresenter(Context context, FileListAdapter adapter, int target, String serviceId, String entryId) {
        this.context = context;
        loader.parser = new CloudParser(context);
        loader.fileListAdapter = adapter;
        // The callbacks append each page to the adapter list, which is the loader's own list.
        adapter.items = loader.items;
        loader.target = target;
        loader.requestType = target;
        loader.token = serviceId;
        loader.accountId = serviceId;
        loader.folderId = entryId == null ? "" : entryId;
        loader.currentFolder = loader.folderId;
    }

    /** Requests the next page of the folder. */
    public final void fetch() {
        loader.loadState = BaseLoader.LoadState.LOADING;
        loader.offset = loader.pageCount;
        CloudSession session = new CloudSession();
        session.service = loader.parser;
        session.holder = holder;
        loader.parser.ready = false;
        ContentsListCallbackImpl callback = new ContentsListCallbackImpl(loader.parser, loader.requestType, new JobRepository(session), loader.accountId, loader.folderId, loader.offset);
        CloudParser.CCS_LIBRARY.getContentsList(loader.accountId, loader.folderId, loader.offset, 100, callback);
    }

    public final void showCount() {
        view.setSelectedCount(loader.fileListAdapter.getSelectedCount());
    }

    public final void select(ArrayList uris) {
        for (ImportItem item : loader.items) {
            if (item.uri != null && uris.contains(item.uri)) {
                item.selected = true;
            }
        }
    }

    @Override
    public void attachView(TaskContext view) {
        this.view = (MainView) view;
        loader.view = this;
        // A screen recreated around a kept presenter brings a new adapter: it shows the same list.
        if (view instanceof CloudContentListActivity) {
            loader.fileListAdapter = ((CloudContentListActivity) view).adapter;
            loader.fileListAdapter.items = loader.items;
        }
        if (!started) {
            started = true;
            this.view.onShown();
            fetch();
        }
    }

    @Override
    public void detachView() {
        view = null;
        loader.view = null;
    }

    @Override
    public void resume() {
        if (view != null) {
            showCount();
        }
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        view.setMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(int id) {
        if (id != R.id.action_sort) {
            return false;
        }
        // The account is looked up first, so the sign-out confirmation can name it.
        view.finishView();
        loader.parser.ready = false;
        CloudParser.CCS_LIBRARY.getUserId(loader.token, new UserIdCallbackImpl(loader.parser, new MessageHolder(loader), loader.token));
        return true;
    }

    @Override
    public void onMenuCreated(Menu menu) {
        this.menu = menu;
        if (signedIn) {
            view.updateMenu(menu);
        } else {
            view.inflateMenu(menu);
        }
    }

    @Override
    public void onBackPressed() {
        if (loader.fileListAdapter.getSelectedCount() > 0) {
            view.showStatusDialog(loader.requestType, loader.accountId, loader.folderId);
        } else {
            onStop();
            view.enableActions();
        }
    }

    @Override
    public void onDialogResult(int id, String s1, String s2) {
        loader.fileListAdapter.clearSelection();
        onStop();
        view.enableActions();
    }

    /** Sign-out confirmed. */
    @Override
    public void onPause() {
        view.finishView();
        loader.parser.ready = false;
        CloudParser.CCS_LIBRARY.logout(loader.token, new LogoutCallbackImpl(loader.parser, new TextHolder(loader), loader.token));
    }

    @Override
    public void onTabSelected(int index) {
        ImportItem item = loader.items.get(index);
        if ("text/directory".equals(item.title)) {
            view.showPair(item.id, item.path);
        } else if (item.selected) {
            item.selected = false;
            view.showSuccess();
            showCount();
        } else {
            view.showResultDialog(index, item.id, item.mimeType);
        }
    }

    /** A tapped file was downloaded: images open in the viewer, documents go to print. */
    @Override
    public void onImageSelected(Uri uri, int resultCode, int index) {
        loader.items.get(index).uri = uri;
        if (loader.requestType == 0) {
            view.shareImage(uri, index);
        } else {
            view.showImage(uri, index);
        }
    }

    /** The viewer returned: an accepted image joins the selection. */
    @Override
    public void onProgress(int resultCode, int index) {
        ImportItem item = loader.items.get(index);
        if (resultCode == Activity.RESULT_OK && !item.selected) {
            item.selected = true;
            view.refreshList();
        }
        showCount();
    }

    /** Prints the selected images. */
    @Override
    public void onResume() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImportItem item : loader.items) {
            if (item.selected && item.uri != null) {
                uris.add(item.uri);
            }
        }
        view.showItems(ImageData.fromUris(uris));
    }

    @Override
    public void onItemsLoaded(ArrayList items) {
        if (items != null) {
            select(items);
        }
    }

    @Override
    public void onItemsChanged(ArrayList first, ArrayList second) {
        loader.fileListAdapter.clearSelection();
        if (first != null) {
            select(first);
        }
        view.openSettings();
        showCount();
    }

    /** The print finished: the selection is cleared. */
    @Override
    public void onDestroy() {
        loader.fileListAdapter.clearSelection();
        view.openSettings();
        showCount();
    }

    /** Signed in: the folder is listed again. */
    @Override
    public void onResult(int index, String result) {
        loader.items.clear();
        loader.pageCount = 0;
        view.onShown();
        fetch();
    }

    /** Sign-in failed. */
    @Override
    public void onStart() {
        view.disableActions();
    }

    /** Cancels the running request. */
    @Override
    public void onStop() {
        loader.parser.ready = true;
        CloudParser.CCS_LIBRARY.cancel();
    }

    @Override
    public void onRefresh() {
        if (!loader.isLastPage && loader.loadState == BaseLoader.LoadState.IDLE && !loader.items.isEmpty()) {
            fetch();
        }
    }

    // BaseLoader.View: what the cloud callbacks post, shown on the MainView.

    @Override
    public void startLoad(Object target) {
        signedIn = true;
        if (menu != null) {
            view.updateMenu(menu);
        }
    }

    @Override
    public void showProgress() {
        view.clearFields();
    }

    @Override
    public void hideProgress() {
        view.clearFields();
        view.hideProgress();
    }

    @Override
    public void hideOverlay() {
        view.clearFields();
    }

    @Override
    public void showList() {
        view.openSettings();
    }

    @Override
    public void showContent() {
        view.clearFields();
    }

    @Override
    public void showEmptyView() {
        view.closeDrawer();
    }

    @Override
    public void showRetry() {
        view.showServiceError();
    }

    /** Signed out with no page to show. */
    @Override
    public void showRefresh() {
        view.enableActions();
    }

    @Override
    public void showCancel() {
        view.showServiceError();
    }

    @Override
    public void showCloseButton() {
        view.showConnectionError();
    }

    @Override
    public void showConnectError() {
        view.showConnectionError();
    }

    @Override
    public void showFailure() {
        view.showServiceError();
    }

    /** No account to name: the plain sign-out confirmation. */
    @Override
    public void showError() {
        view.showEmpty();
    }

    /** The sign-in page. */
    @Override
    public void showMessage(String url) {
        view.showMessage(url);
    }

    @Override
    public void showDetail(String title, String message) {
        view.showConfirm(title, message);
    }

    /** The service's sign-out page. */
    @Override
    public void showSearchResult(String url) {
        view.showError(url);
    }

    @Override
    public void openAuthorizeUrl(String url) {
        view.showMessage(url);
    }
}
