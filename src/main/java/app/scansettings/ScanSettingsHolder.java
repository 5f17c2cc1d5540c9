/*
 * Plain holder of the scan capability lists that ScanSettingsMap turns into selectable settings;
 * every field starts null and is filled by the caller.
 */
package app.scansettings;

import java.util.ArrayList;

public final class ScanSettingsHolder {
    public ArrayList<String> bothSizes;
    public ArrayList<String> colorModeAdf;
    public ArrayList<String> colorModePlaten;
    public ArrayList<String> docSizeAdf;
    public ArrayList<String> docSizePlaten;
    public ArrayList<String> compact;
    public ArrayList<String> concentration;
    public ArrayList<Integer> gradationColorAdf;
    public ArrayList<Integer> gradationColorPlaten;
    public ArrayList<String> fileFormats;
    public ArrayList<String> fileTypes;
    public ArrayList<Integer> grayScaleAdf;
    public ArrayList<Integer> grayScalePlaten;
    /**
     * Must not be null, nor fileTypes, since ScanSettingsMap changes both in place; null
     * fileFormats and bothSizes get defaults, and null number lists become empty settings.
     */
    public ArrayList<String> inputSettings;
    public ArrayList<String> ocr;
    public ArrayList<String> pdfUserPasswordEnabled;
    public ArrayList<Integer> resolutionAdf;
    public ArrayList<Integer> resolutionPlaten;

    public ScanSettingsHolder() {
    }
}
