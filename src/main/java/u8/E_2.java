package u8;

/** The single "no result" value that callbacks return when they have nothing to give back. */
public final class E_2 {
    public static final E_2 a = new E_2();

    private E_2() {
    }
}
