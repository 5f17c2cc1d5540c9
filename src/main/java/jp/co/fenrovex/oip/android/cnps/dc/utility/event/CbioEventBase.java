package jp.co.fenrovex.oip.android.cnps.dc.utility.event;

/**
 * イベントの基底クラス /
 */
public abstract class CbioEventBase {

    /** イベントタイプ */
    private final int mEventType;

    /**
     * コンストラクタ
     * @param eventType イベントタイプ
     */
    public CbioEventBase(final int eventType) {
        mEventType = eventType;
    }

    /**
     * イベントタイプの取得
     * @return イベントタイプ
     */
    public int getEventType() {
        return mEventType;
    }
}
