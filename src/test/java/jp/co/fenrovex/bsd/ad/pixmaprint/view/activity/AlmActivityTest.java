package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.net.NetworkBinder;
import app.prefs.AgreementSettings;
import app.printer.notify.PrinterSettings;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.AlmSendIntentService;

@RunWith(RobolectricTestRunner.class)
public class AlmActivityTest {

    /**
     * Before too: a print in an earlier test leaves the usage log of its own (since removed) app folder, and its
     * printer-status polling a Wi-Fi binding in the process-wide network state, which the upload would wait for.
     */
    @Before
    @After
    public void resetTheUsageLogStatics() {
        AgreementManager.INSTANCE.setAnalysisAgreement(AgreementState.DISAGREE);
        PrinterSettings.instance = null;
        PrinterSettings.logger = null;
        AlmSendIntentService.sent = false;
        NetworkBinder.statesByPid.clear();
    }

    @Test
    public void theHomeAsksToSendTheUsageLogAndSendingTakesItToTheUploader() {
        // Consent given, and one print in the usage log, as the printing screen records it.
        AgreementManager.INSTANCE.setAnalysisAgreement(AgreementState.AGREE);
        PrinterSettings.getInstance().addHistory(1, "PrintTimes", "TS8300");
        PrinterSettings.getInstance().initStorage();

        BaseTabActivity home = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(AlmActivity.UiMode.CONFIRMSEND, confirm.getSerializableExtra("params.ALM_UI_MODE"));

        AlmActivity alm = Robolectric.buildActivity(AlmActivity.class, confirm).setup().get();
        TextView send = alm.findViewById(R.id.id_alm_agree_button);
        assertEquals(alm.getString(R.string.alm_send), send.getText().toString());
        send.performClick();
        assertTrue(alm.isFinishing());

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlmSendIntentService.class.getName(), upload.getComponent().getClassName());
        // The service handles the intent on its worker thread.
        Robolectric.buildService(AlmSendIntentService.class, upload).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10_000;
        while (PrinterSettings.logger == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        // The log went as far as the uploader (HttpLogUploader).
        assertNotNull(PrinterSettings.logger);
    }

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
