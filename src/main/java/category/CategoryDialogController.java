package category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.dialog.AlertDialogBuilder;
import app.media.AppStorage;
import app.printer.ui.FileBrowserItemClickListener;
import app.printer.ui.FolderBrowser;
import app.printer.ui.UiUtils;
import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The category choice of a file list (print type 0 images, 1 documents): the category list
 * (categoryDialog) and, for category 5, the folder chooser (detailDialog), as the filter screen
 * builds them.
 */
public final class CategoryDialogController {
    public final FragmentActivity activity;
    public final int printType;
    public final MenuCategoryStore store;
    public AlertDialog categoryDialog = null;
    public AlertDialog detailDialog = null;

    public CategoryDialogController(FragmentActivity activity, int printType) {
        this.activity = activity;
        this.printType = printType;
        this.store = new MenuCategoryStore(printType);
    }

    /** The category list with the current category checked; the listener gets the tapped index. */
    public void show(DialogInterface.OnClickListener listener) {
        ArrayList<String> names = new ArrayList<>();
        for (MenuCategoryStore.Category category : store.categories) {
            names.add(category.title);
        }
        int checked = 0;
        int selected = store.getSelectedCategory();
        for (int i = 0; i < store.categories.size(); i++) {
            if (store.categories.get(i).type == selected) {
                checked = i;
            }
        }
        categoryDialog = new AlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.filter_activity_title))
                .setSingleChoiceItems(names.toArray(new String[0]), checked, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        categoryDialog.show();
    }

    /**
     * The folder chooser, starting at the stored folder (the default folder if that cannot be
     * listed). OK on a readable folder stores it as category 5 and runs onSelected.
     */
    public void showFolderDialog(final Runnable onSelected) {
        final FolderBrowser browser = new FolderBrowser(printType, activity);
        browser.currentPath = store.getSelectedPath();
        if (browser.currentPath == null || browser.currentPath.equals("")) {
            browser.currentPath = AppStorage.DEFAULT_PATH;
        }
        browser.paths = activity.getSharedPreferences("pref_file", Context.MODE_PRIVATE)
                .getStringSet("pref_file_history", null);
        if (browser.paths == null) {
            browser.paths = new HashSet<>();
            browser.paths.add(browser.currentPath);
        }
        browser.entries = browser.listDirectories(browser.currentPath);
        if (browser.entries == null) {
            browser.currentPath = AppStorage.DEFAULT_PATH;
            browser.entries = browser.listDirectories(browser.currentPath);
            if (browser.entries == null) {
                return;
            }
        }
        String path = browser.currentPath;
        if (!path.equals("/") && path.endsWith("/")) {
            browser.currentPath = path.substring(0, path.length() - 1);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.view_filter, null);
        ListView listView = view.findViewById(R.id.list_view_594);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        browser.pathView = (TextView) view.findViewById(R.id.path_view);
        browser.pathView.setText(browser.currentPath);
        FolderBrowser.DirectoryAdapter adapter = browser.new DirectoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FileBrowserItemClickListener(browser, adapter));
        detailDialog = new AlertDialogBuilder(activity)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!new File(browser.currentPath).canRead()) {
                            UiUtils.showToast(activity,
                                    activity.getString(R.string.b02_fileSelect_toastMessage_searchError));
                            return;
                        }
                        store.prefs.edit().putInt(store.getCategoryKey(), 5)
                                .putString(store.getPathKey(), browser.currentPath).apply();
                        activity.getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit()
                                .putStringSet("pref_file_history", browser.paths).apply();
                        onSelected.run();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        browser.dialog = detailDialog;
        detailDialog.setView(view, 0, 0, 0, 0);
        detailDialog.show();
    }
}
