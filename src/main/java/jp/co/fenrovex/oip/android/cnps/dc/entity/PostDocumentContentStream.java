package jp.co.fenrovex.oip.android.cnps.dc.entity;


/**
 * 文書登録 (POST documents) のボディ: 文書タイプのJSON.
 */
class PostDocumentContentStream extends EntityContentStream {

    PostDocumentContentStream(final PostDocumentEntity entity) {
        addJson("documentType", entity.mDocumentType);
        entity.mTotalBytes = getContentLength();
    }
}
