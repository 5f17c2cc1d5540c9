/*
 * Declares an empty interface with no methods or constants.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

public interface PrinterMarker {
}
