package function;

/**
 * The device functions that a function event or an additional update is about.
 */
public enum FunctionType {
    PRINT,
    SCAN,
    Copy,
    Send,
    Fax
}
