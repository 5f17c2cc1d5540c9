/*
 * Declares an empty final class with no fields, methods or constants.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.printer;

public final class PrinterConstants {

}
