package mainflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import l7.ScreenRouter;

/**
 * 複数文書の変換終了時の処理。1件でも変換できれば次の画面へ進む。
 */
public final class MultiDocumentConvertCallback extends PrintDocumentConvertCallback {

    public MultiDocumentConvertCallback(@NonNull MainActivity activity, @Nullable ScreenRouter.ScreenType nextScreen) {
        super(activity, nextScreen);
    }

    @Override
    protected boolean isConverted(int expected, int converted) {
        return converted > 0;
    }
}
