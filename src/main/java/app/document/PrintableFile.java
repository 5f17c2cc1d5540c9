/*
 * Is the concrete FileEntry: the shared constructor gives it an Id property and its page, and this
 * class adds the display-name rule and access to the string properties. The image-creator
 * callbacks take no action.
 */
package app.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.CNMLThumbnailImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.event.CNMLImageCreatorEvent;

/**
 * File entry holding string properties (id, passwords) and its page information.
 * Also receives thumbnail and preview creation events.
 */
public final class PrintableFile extends FileEntry<PageInfo> implements
        CNMLThumbnailImageCreator.ReceiverInterface,
        CNMLPreviewImageCreator.ReceiverInterface {

    public HashMap<String, String> properties;
    /**
     * Shared by all instances and advanced by FileEntry's constructor before each new id is taken.
     */
    public static int lastId = -1;

    public PrintableFile(@NonNull final File file) throws IOException {
        super(file);
    }

    @Override
    public String getDisplayName() {
        // A non-empty cachedName wins; otherwise the file name is used, e.g. @BINDER_12_report.pdf
        // becomes report.pdf, while @BINDER__x keeps _x because idx 0 is not above 0.
        String result = this.cachedName;
        if (CNMLJCmnUtil.isEmpty(result)) {
            result = getFileName();

            //Strip the binder prefix and everything up to the next underscore
            if (!CNMLJCmnUtil.isEmpty(result) && result.startsWith("@BINDER_")) {
                result = result.substring("@BINDER_".length());

                final int idx = result.indexOf("_");
                if (idx > 0) {
                    result = result.substring(idx + 1);
                }
            }
        }

        return result;
    }

    public String getProperty(final String s) {
        // properties is set by the superclass constructor, so it is present once the entry exists.
        return this.properties.get(s);
    }

    public void setPdfPassword(final String s) {
        // A null or empty password removes the key instead of storing an empty value.
        if (s != null && s.length() > 0) {
            this.properties.put("PdfPassword", s);
            return;
        }
        this.properties.remove("PdfPassword");
    }

    @Override
    public void thumbnailImageCreatorNotify(@NonNull final CNMLThumbnailImageCreator cnmlThumbnailImageCreator, @Nullable final CNMLImageCreatorEvent cnmlImageCreatorEvent) {

    }

    @Override
    public void previewImageCreatorNotify(@NonNull final CNMLPreviewImageCreator cnmlPreviewImageCreator, @Nullable final CNMLImageCreatorEvent cnmlImageCreatorEvent) {

    }
}
