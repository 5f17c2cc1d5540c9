package pdf;

import java.io.File;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.genie.pdf.PDFDocument;
import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.android.genie.pdf.PDFException.ErrorCode;

public final class PdfDocumentUtils {

    /**
     * Description: It gets the page count of PDF document.<br>
     * 
     * @param targetPdfFilePath Target PDF file path
     * @param password Target PDF file password (null if no password)
     * @return page count (If you couldn't get it, then return '-1')
     */
    public static int getPageCount(final String targetPdfFilePath, final String password) {
        // This stays -1 for a null path or any failure to open or count pages.
        int result = (-1);

        if (targetPdfFilePath == null) {
            return result;
        }

        final File targetFile = new File(targetPdfFilePath);

        try {
            final PDFDocument targetDocument = (password != null ? new PDFDocument(targetFile, password)
                    : new PDFDocument(targetFile));
            result = targetDocument.getNumPages();

        } catch (PDFException oe) {
            CNMLACmnLog.outStaticError(PdfDocumentUtils.class.getSimpleName(), "getDocumentPageCount", "[password]"
                    + "errorCode = " + oe.getErrorCode() + ", Message = " + oe.getMessage());

        } catch (Throwable th) {
            // Any other failure is logged and -1 is returned rather than thrown.
            CNMLACmnLog.out(th);
        }

        return result;
    }

    /**
     * Description: The status which file labeled 'targetPdfFilePath' was opened will be passed.<br>
     * <br>
     * return value<br>
     * 0 : It can be open with no password.(or password is not null, password was right.)<br>
     * 1 : can't be open.<br>
     * 2 : need password. (or password is not null, still password is needed to open.)<br>
     * 3 : password is not null and the password was wrong.<br>
     * 4 : password is not null, but the file can be opened with no password.<br>
     * 5 : the PDF is encrypted with an unsupported security handler (AES-256).
     *
     * @param targetPdfFilePath PDF file path
     * @param password PDF file password (null if no password)
     * @return open status
     */
    public static int checkOpenStatus(final String targetPdfFilePath, final String password) {

        if (targetPdfFilePath == null) {
            CNMLACmnLog.outStaticError(PdfDocumentUtils.class.getSimpleName(), "pdfFileOpenCheck",
                    "pdfFilePath == null");
            return 1;
        }

        // These values are the documented return codes. Status 4 is written as PRE_PASS + 4.
        final int PRE_PASS = 0;
        final int CATCH_11 = 1;
        final int CATCH_30 = 2;
        final int CATCH_20 = 3;
        final int CATCH_50 = 5;

        int remarkPasswordCheckResult = 0;

        final File targetFile = new File(targetPdfFilePath);

        try {
            new PDFDocument(targetFile);

        } catch (PDFException oe) {

            final ErrorCode isErrorCode = oe.getErrorCode();

            if ((isErrorCode == ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED)
                    || (isErrorCode == ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED)) {
                // A print-not-allowed error is reported the same as a needed password, so it also
                // gets status 2 and a password attempt.
                remarkPasswordCheckResult = CATCH_30;

            } else if (isErrorCode == ErrorCode.CNPL_ERROR_UNSUPPORTED_SECURITY_HANDLER_AES256) {
                remarkPasswordCheckResult = CATCH_50;

            } else {

                remarkPasswordCheckResult = CATCH_11;
            }

            CNMLACmnLog.outStaticError(PdfDocumentUtils.class.getSimpleName(), "[no password]pdfFileOpenCheck",
                    "errorCode = " + isErrorCode + ", Message = " + oe.getMessage());

        } catch (Throwable th) {

            CNMLACmnLog.out(th);
            remarkPasswordCheckResult = CATCH_11;
        }

        // With no password, the first-pass status (0, 1, 2 or 5) is the answer.
        if (password == null) {
            return remarkPasswordCheckResult;
        }

        int postPasswordCheckResult = PRE_PASS;

        if (remarkPasswordCheckResult == PRE_PASS) {
            // The file opened without a password although one was given, so the status is 4.
            postPasswordCheckResult = PRE_PASS + 4;

        } else if (remarkPasswordCheckResult == CATCH_30) {

            // A password is only tried when the open without one asked for it. Statuses 1 and 5
            // are returned unchanged through the else branch.
            try {

                // If this open succeeds, the result stays 0, meaning the password was right.
                new PDFDocument(targetFile, password);

            } catch (PDFException oe) {

                final ErrorCode isErrorCode = oe.getErrorCode();

                if (isErrorCode == ErrorCode.CNPL_ERROR_PASSWORD_WRONG) {

                    postPasswordCheckResult = CATCH_20;

                } else if (isErrorCode == ErrorCode.CNPL_ERROR_UNSUPPORTED_SECURITY_HANDLER_AES256) {
                    postPasswordCheckResult = CATCH_50;

                } else {
                    postPasswordCheckResult = CATCH_11;
                }

                CNMLACmnLog.outStaticError(PdfDocumentUtils.class.getSimpleName(), "pdfFileOpenCheck",
                        "[password]errorCode = " + isErrorCode + ", Message = " + oe.getMessage());

            } catch (Throwable th) {

                CNMLACmnLog.out(th);
                // An unexpected failure on the password attempt keeps the first-pass result, so
                // the caller still gets 2 (password needed).
                postPasswordCheckResult = remarkPasswordCheckResult;
            }

        } else {
            postPasswordCheckResult = remarkPasswordCheckResult;
        }

        return postPasswordCheckResult;
    }
}
