package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * 文書データ (PUT) のボディ: 文書ファイルのgzip.
 */
class PutDocumentContentStream extends EntityContentStream {

    PutDocumentContentStream(final PutDocumentEntity entity) {
        add(new CustomUploadStream(entity.mInputStream));
        entity.mTotalBytes = getContentLength();
    }
}
