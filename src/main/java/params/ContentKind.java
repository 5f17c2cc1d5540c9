package params;

/** What the print screen prints: photos, documents, or nothing chosen yet. */
public enum ContentKind {
    PHOTO,
    DOCUMENT,
    NONE
}
