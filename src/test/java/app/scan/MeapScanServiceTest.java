package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeapScanServiceTest {

    private static CNMLSettingInterface settings(String... keyValues) {
        final HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new CNMLSettingInterface() {
            public String getValue(String key) { return values.get(key); }
            public boolean setValue(String key, String value) { return false; }
            public boolean isEnabled(String key) { return true; }
            public void terminate() { }
            public List<CNMLSettingItem> getContents(String key) { return null; }
        };
    }

    @Test
    public void theScreensChoicesBecomeTheJobsDeviceValuesAndOnlyPdfGetsOcrAndEncryption() {
        MeapScanService service = new MeapScanService("127.0.0.1");

        assertEquals(0, service.getSetting(settings("FileFormat", "PDF", "OCR", "On", "Compact", "Off",
                "PDFUserPasswordEnabled", "Off", "DocSize", "SIZE_A4_PORTRAIT", "ColorMode", "AutoBinary",
                "BothSize", "LongEdge", "Resolution", "300", "Concentration", "Setting0", "FileType", "StrAndPict")));
        assertEquals("PDF", service.jobSettings.fileFormat);
        assertEquals(Arrays.asList("Searchable"), service.jobSettings.ocrOptions);
        assertEquals("Encryption128AES", service.jobSettings.encryption);
        assertFalse(service.jobSettings.pdfUserPasswordEnabled);
        // No default device: the portrait A4 choice is sent as the rotated size.
        assertEquals("ISO_A4R", service.jobSettings.docSize);
        assertEquals("AutoColorMono", service.jobSettings.colorMode);
        assertEquals("TwoSidedLeftRight", service.jobSettings.bothSides);
        assertEquals("300x300", service.jobSettings.resolution);
        assertEquals("Density5", service.jobSettings.concentration);
        assertEquals("TextPhoto", service.jobSettings.fileType);
        assertEquals(service.jobSettings.timestamp, service.jobSettings.jobName);

        service.getSetting(settings("FileFormat", "OOXMLPPTX", "OCR", "On", "DocSize", "SIZE_11X17_PORTRAIT"));
        assertEquals("OOXML", service.jobSettings.fileFormat);
        assertTrue(service.jobSettings.ocrOptions.isEmpty());
        assertNull(service.jobSettings.encryption);
        assertEquals("Ledger", service.jobSettings.docSize);
    }

    @Test
    public void aScanWithNoFileFormatChosenGetsNoPdfOptions() {
        MeapScanService service = new MeapScanService("127.0.0.1");

        assertEquals(0, service.getSetting(settings("OCR", "On", "DocSize", "SIZE_A4_PORTRAIT")));
        assertNull(service.jobSettings.fileFormat);
        assertTrue(service.jobSettings.ocrOptions.isEmpty());
        assertNull(service.jobSettings.encryption);
    }
}
