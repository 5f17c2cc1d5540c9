package segments;

/** Marks a place that holds no segment. */
public final class SegmentMarkers {
    public static final Object NO_SEGMENT = new Object();
}
