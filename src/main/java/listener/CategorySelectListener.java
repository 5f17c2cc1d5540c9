package listener;

import android.content.DialogInterface;

import category.CategoryDialogController;
import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;

/**
 * A tap in the document list's category list: category 5 opens the folder chooser, any other
 * category is stored. Either way the list drops its saved row and loads the new folder.
 */
public final class CategorySelectListener implements DialogInterface.OnClickListener {
    public final FileSelectActivity activity;

    public CategorySelectListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        CategoryDialogController controller = activity.categoryController;
        MenuCategoryStore.Category selected = controller.store.categories.get(index);
        dialog.dismiss();
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                activity.applySelection(0);
                activity.startLoading();
            }
        };
        if (selected.type == 5) {
            controller.showFolderDialog(reload);
        } else {
            controller.store.saveCategory(selected.type);
            reload.run();
        }
    }
}
