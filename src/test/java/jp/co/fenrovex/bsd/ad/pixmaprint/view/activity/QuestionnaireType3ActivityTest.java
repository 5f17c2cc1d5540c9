package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Method;
import java.util.Collections;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.di2.SettingsComponent;
import app.viewmodel2.PrinterFunctionMenuViewModel;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireType3ActivityTest {

    @After
    public void forgetTheSelectedPrinter() {
        PrinterManager.currentPrinter = null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePrinterMenuOpensTheSurveyOfThePrintersQuestionnaireType() throws Exception {
        IjCsPrinterExtension printer = new IjCsPrinterExtension();
        printer.setMacAddress("00:11:22:33:44:55");
        printer.setModelName("TS8300");
        printer.setIpAddress("127.0.0.1");
        printer.setXmlCapDevice("<capability/>");
        printer.parseXmlCapDeviceIfNecessary();
        printer.setXmlConfDevice("<configuration/>");
        printer.parseXmlConfDeviceIfNecessary();
        printer.getCapDevice().remoteui_link = new String[]{"rui/index.html", "rui/maintenance.html"};
        printer.setPliQuestionnaireType(3);
        SettingsComponent.create(RuntimeEnvironment.getApplication()).buildUseCase().register(printer);

        PrinterFunctionMenuActivity menu = Robolectric.buildActivity(PrinterFunctionMenuActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(menu).clearNextStartedActivities();
        // The event the menu queues when the printer has a questionnaire to answer.
        ((MutableStateFlow<PrinterFunctionMenuViewModel.UiState>) menu.mPrinterFunctionMenuViewModel.getUiState())
                .setValue(new PrinterFunctionMenuViewModel.UiState(Collections.singletonList(
                        new PrinterFunctionMenuViewModel.UiEvent.ShowQuestionnaire(printer))));
        ShadowLooper.idleMainLooper();
        Intent survey = shadowOf(menu).getNextStartedActivity();
        assertEquals(QuestionnaireType3Activity.class.getName(), survey.getComponent().getClassName());

        // The survey downloads the questionnaire of the id it reads from its intent.
        QuestionnaireType3Activity activity = Robolectric.buildActivity(QuestionnaireType3Activity.class, survey).get();
        Method questionnaireId = QuestionnaireType3Activity.class.getDeclaredMethod("getQuestionnaireId");
        questionnaireId.setAccessible(true);
        assertEquals(3, questionnaireId.invoke(activity));
    }
}
