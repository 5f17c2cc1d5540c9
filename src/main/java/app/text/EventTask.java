package app.text;

/** What a transport factory creates for one named transport of events. */
public interface EventTask {
}
