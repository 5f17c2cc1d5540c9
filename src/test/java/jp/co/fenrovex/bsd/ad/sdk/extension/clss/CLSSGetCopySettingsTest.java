package jp.co.fenrovex.bsd.ad.sdk.extension.clss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

public class CLSSGetCopySettingsTest {

    /** The first model of the type A, sub type 1 list, read from the table itself. */
    private static String firstTypeA1Model() throws Exception {
        return firstModelOf("TYPE_A_1_MODELS");
    }

    private static String firstModelOf(String list) throws Exception {
        Field field = CLSSGetCopySettings.class.getDeclaredField(list);
        field.setAccessible(true);
        return ((String[]) field.get(null))[0];
    }

    @Test
    public void copyIsOfferedOnlyForListedModelNames() throws Exception {
        String model = firstTypeA1Model();
        assertTrue(CLSSGetCopySettings.supportCopy(model));
        assertFalse(CLSSGetCopySettings.supportCopy(model.toLowerCase()));
        assertFalse(CLSSGetCopySettings.supportCopy(null));
    }

    @Test
    public void defaultPaperSizeFollowsTheLetterRegionAndCopiesGoUpTo99() throws Exception {
        String model = firstTypeA1Model();

        CLSSCopySettings letter = new CLSSGetCopySettings(model, true).getDefaultSettings();
        assertEquals(1, letter.getSelectedValue(1));
        assertEquals(99, letter.getMaxCopies());

        CLSSCopySettings a4 = new CLSSGetCopySettings(model, false).getDefaultSettings();
        assertEquals(2, a4.getSelectedValue(1));
    }

    @Test
    public void anInstanceKeepsItsDefaultsWhenAnotherModelIsLoadedAfterIt() throws Exception {
        CLSSGetCopySettings typeA = new CLSSGetCopySettings(firstTypeA1Model(), true);
        new CLSSGetCopySettings(firstModelOf("TYPE_F_1_MODELS"), false);
        assertEquals(1, typeA.getDefaultSettings().getSelectedValue(1));
    }
}
