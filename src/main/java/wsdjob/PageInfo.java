package wsdjob;

/**
 * One page that a WSD scan job retrieved: the path of its saved image, null when none was saved.
 */
public final class PageInfo {
    public Object filePath;
}
