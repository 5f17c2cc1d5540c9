/*
 * Adapter for an app chooser list: each row shows the icon and label of one ResolveInfo, loaded
 * through a PackageManager. getView reads the public targets, packageManager and inflater fields
 * rather than the list passed to the constructor, so a caller must assign all three before the
 * list is first drawn.
 */
package app.printer.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class AppTargetAdapter extends ArrayAdapter<ResolveInfo>
{
    public List<ResolveInfo> targets;
    public PackageManager packageManager;
    public LayoutInflater inflater;

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        // Copied to locals once per call; a failure while loading the icon or label is caught
        // below and the row view is still returned.
        final PackageManager packageManager = this.packageManager;
        final List<ResolveInfo> targets = this.targets;

        if (view == null)
        {
            view = inflater.inflate(R.layout.dialog_select_app, null);
        }

        try
        {
            ImageView iconImage = view.findViewById(R.id.application_icon);
            TextView textView = view.findViewById(R.id.application_label);
            iconImage.setImageDrawable(targets.get(position).loadIcon(packageManager));
            textView.setText(targets.get(position).loadLabel(packageManager));
        }
        catch (Exception e)
        {
            e.toString();
        }

        return view;
    }

    public AppTargetAdapter(Context context, int resource, List<ResolveInfo> objects)
    {
        super(context, resource, objects);
    }
}
