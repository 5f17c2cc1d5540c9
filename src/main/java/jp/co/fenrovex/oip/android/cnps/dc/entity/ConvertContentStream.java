package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;

/**
 * 変換処理 (POST convertjobs) のボディ: 文書IDとコンテントタイプのJSON.
 */
class ConvertContentStream extends EntityContentStream {

    ConvertContentStream(final ConvertEntity entity) {
        addJson(ConstValueType.DOCUMENTID, entity.mDocumentId, "contentType", entity.mContentType);
        entity.mTotalBytes = getContentLength();
    }
}
