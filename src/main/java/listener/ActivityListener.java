package listener;

/**
 * Marks the business-printer module's host activity. Its fragments take the activity as their
 * listener only when it carries this mark, and go on with their flows only while it is set.
 */
public interface ActivityListener {
}
