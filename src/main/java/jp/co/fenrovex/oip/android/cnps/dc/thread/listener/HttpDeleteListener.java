package jp.co.fenrovex.oip.android.cnps.dc.thread.listener;

import jp.co.fenrovex.oip.android.cnps.dc.event.HttpDeleteEvent;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.listener.CbioListenerBase;

/**
 * DELETEリクエストイベントリスナー.
 */
public interface HttpDeleteListener extends CbioListenerBase {

    /**
     * DELETEリクエストレスポンス通知.
     * @param cbioEventSender イベント発生元
     */
    void deleteNotify(final HttpDeleteEvent cbioEventSender);
}
