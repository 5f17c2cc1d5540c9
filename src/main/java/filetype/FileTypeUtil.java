package filetype;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells a file's type from its first bytes, and the MIME type of each kind. */
public final class FileTypeUtil {

    public enum FileType {
        UNKNOWN(null), PDF("application/pdf"), JPEG("image/jpeg"), PNG("image/png"),
        TIFF("image/tiff"), BMP("image/bmp"), GIF("image/gif");

        final String mimeType;

        FileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private FileTypeUtil() {
    }

    /** Null for UNKNOWN or null. */
    public static String getMimeType(FileType type) {
        return type == null ? null : type.mimeType;
    }

    /** UNKNOWN when the file cannot be read or its header matches no kind. */
    public static FileType getFileType(String path) {
        byte[] b = new byte[4];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(b);
        } catch (IOException | RuntimeException e) {
            return FileType.UNKNOWN;
        }
        if (n >= 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') return FileType.PDF;
        if (n >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF) return FileType.JPEG;
        if (n >= 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return FileType.PNG;
        if (n >= 4 && ((b[0] == 'I' && b[1] == 'I' && b[2] == 42 && b[3] == 0)
                || (b[0] == 'M' && b[1] == 'M' && b[2] == 0 && b[3] == 42))) return FileType.TIFF;
        if (n >= 2 && b[0] == 'B' && b[1] == 'M') return FileType.BMP;
        if (n >= 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return FileType.GIF;
        return FileType.UNKNOWN;
    }
}
