package jp.co.fenrovex.oip.android.cnps.dc.entity;

import jp.co.fenrovex.oip.android.cnps.dc.thread.UploadOperation;
import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;

/**
 * アップロード+変換 (POST documents/convert) のボディ.
 * <p>
 * multipart/form-data with the print ticket, the convert content type and the document, in the
 * boundary that the upper thread sends in its Content-Type header.
 */
class UploadAndConvertInputStream extends EntityContentStream {

    UploadAndConvertInputStream(final UploadAndConvertEntity entity) {
        UploadOperation parent = entity.mParent;
        String boundary = parent.getBoundary();
        String ticket = parent.getPrintTicket();
        String contentType = entity.mContentType;
        add(new CustomUploadStream(partHeader(boundary, ConstValueType.PUT_URL_FOR_DOC_TICKET, null,
                ConstValueType.APPLICATION_JSON) + (ticket == null ? "" : ticket) + "\r\n", false));
        add(new CustomUploadStream(partHeader(boundary, "contentType", null, "text/plain")
                + (contentType == null ? "" : contentType) + "\r\n", false));
        add(new CustomUploadStream(partHeader(boundary, ConstValueType.DOCUMENT,
                ConstValueType.DOCUMENT + "." + entity.mDocumentType, "application/octet-stream"), false));
        add(parent.getDocument());
        add(new CustomUploadStream("\r\n--" + boundary + "--\r\n", false));
        entity.mTotalBytes = getContentLength();
    }

    private static String partHeader(final String boundary, final String name, final String fileName,
            final String type) {
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"" : "")
                + "\r\nContent-Type: " + type + "\r\n\r\n";
    }
}
