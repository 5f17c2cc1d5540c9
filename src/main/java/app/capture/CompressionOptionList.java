package app.capture;

import java.util.ArrayList;

/**
 * List of string resource ids for the compression options.
 */
public final class CompressionOptionList extends ArrayList<Integer> {
}
