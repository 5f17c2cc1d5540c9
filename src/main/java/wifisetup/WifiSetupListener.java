/*
 * Receives the outcome status of a Wi-Fi setup or connection attempt.
 */
package wifisetup;

public interface WifiSetupListener {
    void onSetupResult(UpdateStatus result);
}
