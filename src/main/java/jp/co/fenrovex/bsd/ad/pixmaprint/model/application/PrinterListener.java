package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

/**
 * Empty type. Its instance becomes ValueSupplier.holder during application startup.
 */
public final class PrinterListener {
}
