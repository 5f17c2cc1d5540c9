package listener;

import android.view.View;
import android.widget.AdapterView;

import dialog.DialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;

/** A long press on a document shows its name and full path. */
public final class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final FileSelectActivity activity;

    public FileItemLongClickListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String path = activity.fileList.getPath(position);
        if (path == null || path.equals("")) {
            return false;
        }
        DialogHelper.createTitledDialog(activity, new java.io.File(path).getName(), path).show();
        return true;
    }
}
