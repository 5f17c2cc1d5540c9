package app.measurement;

/** A source that gives the current value of one setting. */
public interface M_2 {
    Object zza();
}
