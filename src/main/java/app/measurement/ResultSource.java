package app.measurement;

/** A source that gives one value on each call of get(). */
public interface ResultSource {
    Object get();
}
