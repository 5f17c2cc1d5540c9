package app.time2;

/** Responsible for returning the Current Time. */
public interface TimeProvider {
    /** Get the Current Time. @return the Current Time. */
    long getTime();
}
