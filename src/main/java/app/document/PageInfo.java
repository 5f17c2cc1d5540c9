package app.document;

import java.util.HashMap;

/**
 * Data class providing access to meta information about a specific page from a document / file
 *
 */
public final class PageInfo {

    public final HashMap<String, Object> attributes = new HashMap<>();

    /**
     * A missing key overwrites any stored orientation, width and height with -1, 0 and 0. The
     * lookup then returns null unless name is one of those three.
     */
    public Object getAttribute(String name) {
        //Unknown keys reset the page geometry to its defaults
        if(!attributes.containsKey(name)) {
            attributes.put("PageOrientation", -1);
            attributes.put("PageWidth", 0);
            attributes.put("PageHeight", 0);
        }
        return attributes.get(name);
    }
}
