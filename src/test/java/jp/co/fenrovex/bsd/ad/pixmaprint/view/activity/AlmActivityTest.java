package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.prefs.AgreementSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@RunWith(RobolectricTestRunner.class)
public class AlmActivityTest {

    @Test
    public void agreeingTheFirstTimeStoresTheAnalysisAgreementAndClosesOnTheMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmActivity.class);
        intent.putExtra("params.ALM_UI_MODE", AlmActivity.UiMode.RESEARCH_FIRSTTIME);
        AlmActivity alm = Robolectric.buildActivity(AlmActivity.class, intent).setup().get();

        TextView agree = alm.findViewById(R.id.id_alm_agree_button);
        assertEquals(alm.getString(R.string.n1_4_agree_2019), agree.getText().toString());

        agree.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AgreementState.AGREE,
                new AgreementSettings(RuntimeEnvironment.getApplication()).getAnalysisAgreement());
        assertEquals(AgreementState.AGREE, AgreementManager.INSTANCE.getAnalysisAgreement());

        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(alm.isFinishing());
    }
}
