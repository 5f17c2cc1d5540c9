/*
 * Empty final type; MyApplication.onCreate stores a new instance in ConfigHolder.configHandler.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

public final class ConfigHandler {
}
