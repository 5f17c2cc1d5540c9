package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;

/**
 * プリントチケット送信完了の通知のボディ: アップロードステータス (end) のJSON.
 */
class PutTicketNotifyInputStream extends EntityContentStream {

    PutTicketNotifyInputStream(final PutTicketNotifyEntity entity) {
        addJson(ConstValueType.UPLOAD_STATUS, ConstValueType.END);
        entity.mTotalBytes = getContentLength();
    }
}
