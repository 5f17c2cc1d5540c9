package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

/**
 * Empty type. An instance goes into ResourceHelper.appConfigHandler at startup.
 */
public final class ErrorLogger {
}
