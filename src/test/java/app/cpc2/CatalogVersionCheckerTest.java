package app.cpc2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.consent.PrefsStoreOne;
import printer.Printer;

@RunWith(RobolectricTestRunner.class)
public class CatalogVersionCheckerTest {

    @After
    public void tearDown() {
        CpcConstants.INSTANCE.setDefaultCatalogVersion("-1");
    }

    @Test
    public void aPrinterNeedsTheCatalogOnlyWhenItsStoredVersionIsMissingOrOlder() {
        CpcConstants.INSTANCE.setDefaultCatalogVersion("1.5");
        PrefsStoreOne prefs = new PrefsStoreOne(RuntimeEnvironment.getApplication(), "cpc_catalog_version");
        CatalogVersionChecker checker = new CatalogVersionChecker(prefs);
        Printer printer = new Printer();
        printer.setMacAddress("00:11:22:33:44:55");

        assertTrue(checker.isCatalogUpdateNeeded(printer));
        prefs.putString("1.0", "cpc_catalog_version_00:11:22:33:44:55");
        assertTrue(checker.isCatalogUpdateNeeded(printer));
        prefs.putString("1.5", "cpc_catalog_version_00:11:22:33:44:55");
        assertFalse(checker.isCatalogUpdateNeeded(printer));

        CpcConstants.INSTANCE.setDefaultCatalogVersion("2.0");
        prefs.putString("1.0", "cpc_catalog_version_00:11:22:33:44:55");
        assertFalse(checker.isCatalogUpdateNeeded(printer));
    }
}
