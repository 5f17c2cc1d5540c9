package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

/**
 * Empty type. An instance goes into ResourceHelper.errorLogger at startup.
 */
public final class ErrorLogger {
}
