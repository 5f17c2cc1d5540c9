package background;

import androidx.annotation.Nullable;

import com.fenrovex.oip.android.cms.service.CNDEService;
import com.fenrovex.oip.android.cms.service.CNDEServiceConnection;

/**
 * CNDEServiceへのバインド状態を保持する。
 */
public final class ServiceBinding {
    /** バインドに使った接続（未バインド時はnull） */
    @Nullable
    public static CNDEServiceConnection connection;

    private ServiceBinding() {
    }

    /** 接続中のサービスを返す（未接続時はnull） */
    @Nullable
    public static CNDEService getService() {
        CNDEServiceConnection current = connection;
        return current != null ? current.service : null;
    }
}
