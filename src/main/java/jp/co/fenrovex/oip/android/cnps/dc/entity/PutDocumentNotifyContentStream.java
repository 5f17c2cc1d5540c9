package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;

/**
 * 文書データ送信完了の通知のボディ: アップロードステータス (end) のJSON.
 */
class PutDocumentNotifyContentStream extends EntityContentStream {

    PutDocumentNotifyContentStream(final PutDocumentNotifyEntity entity) {
        addJson(ConstValueType.UPLOAD_STATUS, ConstValueType.END);
        entity.mTotalBytes = getContentLength();
    }
}
