package geometry;

import java.util.ArrayList;

/**
 * A list of entries that an AttachmentStore may track in place of its file list.
 */
public final class EntryList extends ArrayList<Object> {
}
