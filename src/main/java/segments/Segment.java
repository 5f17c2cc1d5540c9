package segments;

/** A segment of a linked list of segments. */
public abstract class Segment {
}
