/*
 * Writes a PDF of JPEG pages straight to a RandomAccessFile, recording the byte offset of each
 * object for the cross-reference table. For each page, writePage writes the page, content stream
 * and image-header objects. copyImageStream then appends the JPEG bytes, and finishImageObject
 * closes the image and writes its length. closeDocument(true) then writes the page tree, catalog,
 * info object, xref and trailer. Objects 1 to 3 are fixed, and page n uses objects 5n-1 through
 * 5n+3.
 */
package app.pdf2;

import printer.flow.PdfContentBuilder;

import android.content.ContentResolver;
import android.net.Uri;

import app.error.RequestException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PdfWriter {
    public ArrayList<Uri> tempFiles;
    public File tempFile;
    public byte[] buffer;
    public int width;
    public int height;
    public int objectCount;
    public int pageCount;
    public int dpi;
    public Uri documentUri;
    public boolean isFinished;
    public RandomAccessFile outputFile;
    public ArrayList<PdfPageObject> pages;
    /**
     * Index 0 holds the xref start used by startxref, and indexes 1 to 3 hold the offsets of
     * objects 1 to 3.
     */
    public long[] xrefOffsets;

    public static final class PdfPageObject {
        public int widthPx;
        public int heightPx;
        public int widthPt;
        public int heightPt;
        public int objectId;
        public int imageIndex;
        public long dataLength;
        /**
         * Offsets are stored in object-number order: page, image, image length, content, content
         * length. This lets the xref loop write them as objectId through objectId+4.
         */
        public final long[] offsets = new long[5];
    }

    public final void writeDocumentTail(RandomAccessFile ra, ArrayList<PdfPageObject> pages) throws IOException, RequestException {
        // The xref needs 4 + 5 × pages entries. With objectCount raised by 5 per page, the check
        // below passes only if objectCount was 3 before the first page; for example, 2 pages give
        // 13 + 1 = 14 entries.
        int totalObjects = this.objectCount + 1;
        this.xrefOffsets[2] = currentOffset(ra);
        ra.writeBytes("2 0 obj\n<<\n/Type /Pages\n/Kids [ ");

        for (PdfPageObject page : pages) {
            ra.writeBytes(String.format(Locale.ENGLISH, "%d 0 R ", page.objectId));
        }

        ra.writeBytes(String.format(Locale.ENGLISH, "]\n/Count %d\n>>\nendobj\n", this.pageCount));
        this.xrefOffsets[1] = currentOffset(ra);
        ra.writeBytes("1 0 obj\n<<\n/Type /Catalog\n/Pages 2 0 R\n>>\nendobj\n");
        this.xrefOffsets[3] = currentOffset(ra);
        Date now = new Date();
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(now);
        // The "Z" pattern gives an offset such as +0900. The two inserts turn it into +09'00', the
        // offset form used in a PDF date string.
        String timeDisplay = new SimpleDateFormat("Z", Locale.ENGLISH).format(now);
        StringBuffer timeStr = new StringBuffer(timeDisplay);
        timeStr.insert(3, "'");
        timeStr.append("'");
        String dateTimeStr = "(D:" + dateStr + timeStr + ")";
        ra.writeBytes("3 0 obj\n<<\n/Creator (Acme SC1001)\n/Producer (Acme EPP)\n/CreationDate " + dateTimeStr + "\n>>\nendobj\n");
        this.xrefOffsets[0] = currentOffset(ra);
        // Entry 0 is the free-list head that every xref table starts with; entries 1 to 3 follow
        // for the fixed objects.
        ra.writeBytes(String.format(Locale.ENGLISH, "xref\n0 %d\n0000000000 65535 f \n", totalObjects));
        ra.writeBytes(String.format(Locale.ENGLISH, "%010d 00000 n \n%010d 00000 n \n%010d 00000 n \n",
                this.xrefOffsets[1], this.xrefOffsets[2], this.xrefOffsets[3]));
        int offsetCount = 4;

        for (PdfPageObject page : pages) {
            for (int k = 0; k < 5; k++) {
                ra.writeBytes(String.format(Locale.ENGLISH, "%010d 00000 n \n", page.offsets[k]));
                offsetCount++;
            }
        }

        if (offsetCount != totalObjects) {
            throw new RequestException("fatal");
        } else {
            ra.writeBytes(String.format(Locale.ENGLISH, "trailer\n<<\n/Size %d\n/Root 1 0 R\n/Info 3 0 R\n>>\nstartxref\n%d\n%%%%EOF\n",
                    totalObjects, this.xrefOffsets[0]));
        }
    }

    /**
     * Xref offsets are written as exactly 10 digits, so any position above 9999999999 cannot be
     * recorded and is refused.
     */
    public static long currentOffset(RandomAccessFile ra) throws IOException, RequestException {
        long offset = ra.getFilePointer();
        if (offset > 9999999999L) {
            throw new RequestException("fatal");
        } else {
            return offset;
        }
    }

    /**
     * With finish true, the document tail is written before the file is closed. With false, the
     * temp file and every file behind tempFiles are deleted instead. The fields are reset in both
     * cases, and any failed step makes the result false.
     */
    public final boolean closeDocument(boolean finish) {
        ArrayList<PdfPageObject> pages = this.pages;
        ArrayList<Uri> tempFiles = this.tempFiles;
        boolean success = true;

        if (finish) {
            try {
                this.writeDocumentTail(this.outputFile, pages);
            } catch (IOException | RequestException ignored) {
                success = false;
            }
        }

        if (this.outputFile != null) {
            try {
                this.outputFile.close();
            } catch (IOException ignored) {
                success = false;
            }
        }

        // an abandoned document removes its files
        if (!finish) {
            if (this.tempFile != null && this.tempFile.exists()) {
                this.tempFile.delete();
            }

            for (int i = 0; i < tempFiles.size(); i++) {
                try {
                    File file = new File(tempFiles.get(i).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                    success = false;
                }
            }
        }

        this.tempFile = null;
        this.outputFile = null;
        tempFiles.clear();
        pages.clear();
        return success;
    }

    /**
     * The buffer field must already be allocated. dataLength is set only when the stream reaches
     * its end. Any failure, including a stream that cannot be opened, becomes
     * RequestException("storage").
     */
    public final void copyImageStream(ContentResolver resolver, RandomAccessFile ra, PdfPageObject page, Uri uri) throws RequestException {
        byte[] buf = this.buffer;
        InputStream closeable = null;

        try {
            closeable = resolver.openInputStream(uri);
            int total = 0;

            while (true) {
                int len = closeable.read(buf);
                if (len < 0) {
                    page.dataLength = total;
                    break;
                }

                total += len;
                ra.write(buf, 0, len);
            }
        } catch (Exception e) {
            throw new RequestException("storage");
        } finally {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ex) {
                    ex.toString();
                }
            }
        }
    }

    /**
     * Must follow copyImageStream for the same page, because the length written here is the
     * dataLength that method recorded.
     */
    public static void finishImageObject(RandomAccessFile ra, PdfPageObject page) throws IOException, RequestException {
        ra.writeBytes("endstream\nendobj\n");
        page.offsets[2] = currentOffset(ra);
        ra.writeBytes(String.format(Locale.ENGLISH, "%d 0 obj\n%d\nendobj\n", page.objectId + 2, page.dataLength));
    }

    public final void writePage(RandomAccessFile ra, PdfPageObject page, int orientation) throws IOException, RequestException {
        this.objectCount += 5;
        ++this.pageCount;
        page.imageIndex = this.pageCount;
        // Page 1 gets objectId 4 (image 5, image length 6, content 7, content length 8); page 2
        // starts at 9.
        page.objectId = page.imageIndex * 5 + -1;
        page.widthPx = this.width;
        page.heightPx = this.height;
        // Pixels are converted to points at 72 per inch with integer division; for example, 2480
        // px at 300 dpi gives 595 pt. A dpi of 0 throws ArithmeticException.
        page.widthPt = page.widthPx * 72 / this.dpi;
        page.heightPt = page.heightPx * 72 / this.dpi;
        page.dataLength = 0L;
        page.offsets[0] = currentOffset(ra);

        String content;
        if (orientation == 0) {
            content = String.format(
                    Locale.ENGLISH,
                    "%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /ImageC ]\n>>\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n",
                    page.objectId,
                    page.imageIndex,
                    page.objectId + 1,
                    page.widthPt,
                    page.heightPt,
                    page.objectId + 3);
        } else {
            content = String.format(
                    Locale.ENGLISH,
                    "%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /ImageC ]\n>>\n/Rotate 180\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n",
                    page.objectId,
                    page.imageIndex,
                    page.objectId + 1,
                    page.widthPt,
                    page.heightPt,
                    page.objectId + 3);
        }

        ra.writeBytes(content);
        page.offsets[3] = currentOffset(ra);
        // The length is an indirect object written after the stream, because the size is known
        // only once the content has been built.
        ra.writeBytes(String.format(Locale.ENGLISH, "%d 0 obj\n<< /Length %d 0 R >>\nstream\n", page.objectId + 3, page.objectId + 4));
        content = PdfContentBuilder.join(page.widthPt, page.heightPt, "q\n", " 0 0 ", " 0 0 cm\n/Im");
        content = android.support.v4.media.DeviceStatusMapper.concat(content, " Do\nQ\n", page.imageIndex);
        // writeBytes writes one byte per char, so the char count equals the number of stream
        // bytes.
        int length = content.length();
        ra.writeBytes(content);
        ra.writeBytes("endstream\nendobj\n");
        page.offsets[4] = currentOffset(ra);
        ra.writeBytes(String.format(Locale.ENGLISH, "%d 0 obj\n%d\nendobj\n", page.objectId + 4, length));
        page.offsets[1] = currentOffset(ra);
        // The image stream is left open here on purpose. The JPEG bytes that follow fill it, and
        // finishImageObject closes it. /DCTDecode requires those bytes to be JPEG data.
        ra.writeBytes(String.format(
                Locale.ENGLISH,
                "%d 0 obj\n<<\n/Length %d 0 R\n/Type /XObject\n/Subtype /Image\n/Width %d /Height %d\n/ColorSpace /DeviceRGB\n/BitsPerComponent 8\n/Filter /DCTDecode\n>>\nstream\n",
                page.objectId + 1,
                page.objectId + 2,
                page.widthPx,
                page.heightPx));
    }
}
