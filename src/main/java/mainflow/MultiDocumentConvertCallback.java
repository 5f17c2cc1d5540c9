package mainflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.document.PrintableFile;
import app.network.SessionState;
import conversion.ConvertUriOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import l7.ScreenRouter;

/**
 * 複数文書の変換終了時の処理。1件でも変換できれば次の画面へ進む。
 */
public final class MultiDocumentConvertCallback extends PrintDocumentConvertCallback {

    public MultiDocumentConvertCallback(@NonNull MainActivity activity, @Nullable ScreenRouter.ScreenType nextScreen) {
        super(activity, nextScreen);
    }

    /** The converted files go to the print preview, which reads SessionState.pendingItemList. */
    @Override
    public void onConvertFinished(@NonNull ConvertUriOperation operation, @NonNull List<String> paths) {
        ArrayList<PrintableFile> files = new ArrayList<>();
        for (String path : paths) {
            try {
                files.add(new PrintableFile(new File(path)));
            } catch (IOException e) {
                CNMLACmnLog.out(e);
            }
        }
        SessionState.pendingItemList = files;
        super.onConvertFinished(operation, paths);
    }

    @Override
    protected boolean isConverted(int expected, int converted) {
        return converted > 0;
    }
}
