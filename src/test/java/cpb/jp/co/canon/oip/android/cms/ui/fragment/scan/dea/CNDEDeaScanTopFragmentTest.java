package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import scansettings.ScanSettings;

@RunWith(RobolectricTestRunner.class)
public class CNDEDeaScanTopFragmentTest {

    /** The platen retry after an empty feeder carries a size over only where the platen has it. */
    @Test
    public void trySetSettingRestoresTheSizeThePlatenDoesNotOffer() {
        ScanSettingsHolder caps = new ScanSettingsHolder();
        caps.inputSettings = new ArrayList<>(Arrays.asList("ADF", "Platen"));
        caps.fileTypes = new ArrayList<>();
        caps.docSizeAdf = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT", "SIZE_A3_PORTRAIT"));
        caps.docSizePlaten = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT", "SIZE_LETTER_PORTRAIT"));
        CNDEDeaScanTopFragment fragment = new CNDEDeaScanTopFragment();
        fragment.scanSettings = new ScanSettings(new ScanSettingsMap(caps), 1);

        fragment.scanSettings.setCurrentValue("InputSetting", "ADF");
        assertTrue(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_A3_PORTRAIT"));

        fragment.scanSettings.setCurrentValue("InputSetting", "Platen");
        assertTrue(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_LETTER_PORTRAIT"));
        assertFalse(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_A3_PORTRAIT"));
        assertEquals("SIZE_LETTER_PORTRAIT", fragment.scanSettings.getCurrentValue("DocSize"));
        assertFalse(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", ""));
    }
}
