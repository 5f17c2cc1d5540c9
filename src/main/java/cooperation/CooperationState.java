package cooperation;

import androidx.annotation.Nullable;

/**
 * 他アプリとの連携の状態。
 */
public final class CooperationState {
    /** 連携元アプリから受け取った要求（連携していない時はnull） */
    @Nullable
    public static Object current;

    private CooperationState() {
    }
}
