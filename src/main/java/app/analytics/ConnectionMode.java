package app.analytics;

/**
 * How the app reaches a printer: through the access point, by the printer's own direct access
 * point, or by Wi-Fi Direct. PrinterLabels reads the labels by ordinal, so the order is fixed.
 */
public enum ConnectionMode {
    INFRA,
    DIRECT,
    WFD
}
