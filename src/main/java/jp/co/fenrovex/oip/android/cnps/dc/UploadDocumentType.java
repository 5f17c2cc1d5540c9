package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * Define data of the document format.<br>
 * Upload Document type.
 */
public class UploadDocumentType {
    /** Minimum value of document format */
    public static final int DOCUMENT_TYPE_MIN_VALUE = 1;
    /** PDF document */
    public static final int DOCUMENT_TYPE_PDF = 1;
    /** DOC document */
    public static final int DOCUMENT_TYPE_DOC = 2;
    /** DOCX document */
    public static final int DOCUMENT_TYPE_DOCX = 3;
    /** PPT document */
    public static final int DOCUMENT_TYPE_PPT = 4;
    /** PPTX document */
    public static final int DOCUMENT_TYPE_PPTX = 5;
    /** XLS document */
    public static final int DOCUMENT_TYPE_XLS = 6;
    /** XLSX document */
    public static final int DOCUMENT_TYPE_XLSX = 7;
    /** Maximum value of document format */
    public static final int DOCUMENT_TYPE_MAX_VALUE = 7;


    /**
     * Default constructor.
     */
    private UploadDocumentType() {
        // Does nothing
    }

    /**
     * Return the String corresponding to the value.
     *
     * @param type Document format
     * @return String corresponding to the value
     */
    public static String getDocumentTypeText(int type) {
        // Any value outside DOCUMENT_TYPE_MIN_VALUE..DOCUMENT_TYPE_MAX_VALUE (1..7) falls to the
        // default and gives an empty string, never null.
        String documentTypeText = "";

        // Each case yields the lower-case file extension, so DOCUMENT_TYPE_DOCX (3) gives "docx".
        // A new type needs its own case here and a raised DOCUMENT_TYPE_MAX_VALUE.
        switch (type) {
            case DOCUMENT_TYPE_PDF:
                documentTypeText = "pdf";
                break;
            case DOCUMENT_TYPE_DOC:
                documentTypeText = "doc";
                break;
            case DOCUMENT_TYPE_DOCX:
                documentTypeText = "docx";
                break;
            case DOCUMENT_TYPE_PPT:
                documentTypeText = "ppt";
                break;
            case DOCUMENT_TYPE_PPTX:
                documentTypeText = "pptx";
                break;
            case DOCUMENT_TYPE_XLS:
                documentTypeText = "xls";
                break;
            case DOCUMENT_TYPE_XLSX:
                documentTypeText = "xlsx";
                break;
            default:
                documentTypeText = "";
                break;
        }
        return documentTypeText;
    }
}
