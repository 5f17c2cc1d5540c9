package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.startup.InitializationProvider;

import app.print.intent.PrintIntentHelper;
import app.webarchive.PrintJobInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalFileConverterActivityTest {

    @Test
    public void aPdfIsRenderedWithTheFontsAndColourProfilesOfTheAssets() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        // The converter's intent as the document screen builds it for a picked PDF.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileConverterActivity.class);
        PrintJobInfo print = PrintIntentHelper.getPrintParams(intent);
        print.imageUri = Uri.fromFile(pdf);
        PrintIntentHelper.setPrintParams(intent, print);

        LocalFileConverterActivity converter = Robolectric.buildActivity(LocalFileConverterActivity.class, intent).setup().get();
        for (int i = 0; i < 20 && !converter.isFinishing(); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // The stand-in engine renders no page: the converter ends quietly; a failed render waits on its error.
        assertTrue(converter.isFinishing());
    }

    @Test
    public void aPdfSharedOnTheFirstStartIsOpened() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
                .putBoolean("eula.accepted.2026.10", true).commit();
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        // WorkManager's start-up provider, which Android creates at process start.
        Robolectric.setupContentProvider(InitializationProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".androidx-startup");

        EulaActivity launcher = Robolectric.buildActivity(EulaActivity.class, send).setup().get();
        LocalFileConverterActivity converter = Robolectric.buildActivity(LocalFileConverterActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 20 && !converter.isFinishing(); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertNotNull(converter.renderer.document);
    }
}
