package validation;

import geometry.EntryList;

/**
 * Stands in an AttachmentStore's directory when the store is built from an entry list.
 */
public final class PrinterValidator {
    public final EntryList entries;

    public PrinterValidator(EntryList entries) {
        this.entries = entries;
    }
}
