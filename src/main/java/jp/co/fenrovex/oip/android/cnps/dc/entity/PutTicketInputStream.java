package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * プリントチケット (PUT) のボディ: チケット文字列のgzip.
 */
class PutTicketInputStream extends EntityContentStream {

    PutTicketInputStream(final PutTicketEntity entity) {
        add(new CustomUploadStream(entity.mPrintTicket, true));
        entity.mTotalBytes = getContentLength();
    }
}
