package app.capture;

import java.util.ArrayList;

/**
 * List of string resource ids for the revise options.
 */
public final class ReviseOptionList extends ArrayList<Integer> {
}
