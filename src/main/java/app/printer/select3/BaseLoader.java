package app.printer.select3;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.cloud.CloudParser;
import app.webarchive.ImportItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.FileListAdapter;

/**
 * State of the cloud sign-in and content list screen: the paging position in the service's
 * folders and the view the cloud callbacks post their results to. The view is null while no
 * screen is attached, and the callbacks post nothing then.
 */
public class BaseLoader {

    /** The screen that shows the cloud sign-in and the content list. */
    public interface View {
        void startLoad(Object target);
        void showProgress();
        void hideProgress();
        void hideOverlay();
        void showList();
        void showContent();
        void showEmptyView();
        void showRetry();
        void showRefresh();
        void showCancel();
        void showCloseButton();
        void showConnectError();
        void showFailure();
        void showError();
        void showMessage(String message);
        void showDetail(String title, String message);
        void showSearchResult(String text);
        void openAuthorizeUrl(String url);
    }

    public enum LoadState {
        IDLE,
        LOADING
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public View view;
    /** Handed to the view when the root folder has been listed. */
    public Object target;
    public CloudParser parser;
    public String token;
    public String accountId;
    public String folderId;
    public String currentFolder;
    public int offset;
    public int requestType;
    public int pageCount;
    public boolean isLastPage;
    public LoadState loadState = LoadState.IDLE;
    public final ArrayList<ImportItem> items = new ArrayList<>();
    public FileListAdapter fileListAdapter;
}
