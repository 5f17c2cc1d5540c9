package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbpActivityTest {

    private AbpActivity open(String situation) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("AgreementByPurposeSettings", Context.MODE_PRIVATE).edit()
                .putInt("key_service_agreement", 1).putInt("key_analysis_agreement", 1)
                .putInt("key_marketing_agreement", 1).commit();
        // As LaunchRegisterTask and LaunchUpdateRegisterTask build it.
        Intent intent = new Intent(context, AbpActivity.class);
        intent.putExtra("ABP_SITUATION", situation);
        intent.putExtra("ABP_LAUNCH", "ABP_PRINTER_REGISTER");
        return Robolectric.buildActivity(AbpActivity.class, intent).setup().get();
    }

    @Test
    public void storedAgreementsAreCheckedUnlessThePolicyWasUpdated() {
        AbpActivity kept = open("ABP_PP_NOT_UPDATE");
        assertTrue(kept.getMBinding().checkOne.isChecked());
        assertTrue(kept.getMBinding().checkTwo.isChecked());
        assertTrue(kept.getMBinding().checkThree.isChecked());
        assertTrue(kept.getMBinding().checkFour.isChecked());

        AbpActivity updated = open("ABP_PP_UPDATE");
        assertFalse(updated.getMBinding().checkOne.isChecked());
        assertFalse(updated.getMBinding().checkFour.isChecked());
    }
}
