package mainflow;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import conversion.ConvertUriOperation;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import l7.ScreenRouter;

/**
 * 印刷用に受け取った文書の変換終了時に、WAIT表示を消して次の画面へ進む。
 * 変換できなかった文書があれば画面遷移しない。
 */
public class PrintDocumentConvertCallback implements ConvertUriOperation.Listener {
    @NonNull
    protected final WeakReference<MainActivity> activityRef;
    @Nullable
    protected final ScreenRouter.ScreenType nextScreen;

    public PrintDocumentConvertCallback(@NonNull MainActivity activity, @Nullable ScreenRouter.ScreenType nextScreen) {
        this.activityRef = new WeakReference<>(activity);
        this.nextScreen = nextScreen;
    }

    @Override
    public void onConvertFinished(@NonNull ConvertUriOperation operation, @NonNull List<String> paths) {
        MainActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.setWaitVisibility(View.GONE);
        int expected = operation.single ? Math.min(1, operation.uris.size()) : operation.uris.size();
        if (isConverted(expected, paths.size()) && nextScreen != null) {
            ScreenRouter.INSTANCE.showScreen(nextScreen, null, null);
        }
    }

    protected boolean isConverted(int expected, int converted) {
        return converted > 0 && converted == expected;
    }
}
