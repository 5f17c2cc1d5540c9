package t4;

/**
 * The commands that the GATT client sends to the printer.
 */
public enum GattCommand {
    GET_PRODUCT_NAME
}
