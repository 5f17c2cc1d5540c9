package app.integrity;

/** A label that carries one name. */
public final class IntegrityLabel {
    public final String name;

    public IntegrityLabel(String name) {
        this.name = name;
    }
}
