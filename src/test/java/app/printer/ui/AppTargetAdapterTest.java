package app.printer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTargetAdapterTest {

    private static ResolveInfo target(String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "com.example.viewer.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.example.viewer";
        info.nonLocalizedLabel = label;
        return info;
    }

    private static AppTargetAdapter adapter(Context context, List<ResolveInfo> targets) {
        AppTargetAdapter adapter = new AppTargetAdapter(context, 0, targets);
        adapter.targets = targets;
        adapter.packageManager = context.getPackageManager();
        adapter.inflater = LayoutInflater.from(context);
        return adapter;
    }

    @Test
    public void aRowShowsTheLabelOfItsTargetApp() {
        Context context = RuntimeEnvironment.getApplication();
        List<ResolveInfo> targets = new ArrayList<>();
        targets.add(target("Viewer"));

        View row = adapter(context, targets).getView(0, null, null);

        TextView label = row.findViewById(R.id.application_label);
        assertEquals("Viewer", label.getText().toString());
    }

    @Test
    public void aFailedBindKeepsTheRowItWasGiven() {
        Context context = RuntimeEnvironment.getApplication();
        AppTargetAdapter adapter = adapter(context, new ArrayList<>());
        View recycled = LayoutInflater.from(context).inflate(R.layout.dialog_select_app, null);
        ((TextView) recycled.findViewById(R.id.application_label)).setText("Previous");

        View row = adapter.getView(3, recycled, null);

        assertNotNull(row);
        assertEquals(recycled, row);
        assertEquals("Previous", ((TextView) row.findViewById(R.id.application_label)).getText().toString());
    }
}
