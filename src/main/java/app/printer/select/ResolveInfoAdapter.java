/*
 * Shows each ResolveInfo as a list row with the icon and label it loads through the context's
 * PackageManager.
 */
package app.printer.select;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {
    public List<ResolveInfo> resolveInfos;

    public LayoutInflater inflater;

    public PackageManager packageManager;

    /**
     * The same list backs both the ArrayAdapter and resolveInfos, which getView reads by position.
     */
    public ResolveInfoAdapter(Context context, int i, List list) {
        super(context, i, list);
        this.resolveInfos = list;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    @NonNull
    public final View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        PackageManager packageManager = this.packageManager;
        List<ResolveInfo> list = this.resolveInfos;
        // A recycled row is reused as it is; only a new row is inflated, and the code below
        // overwrites its icon and text for position i.
        View inflate = view == null ? this.inflater.inflate(R.layout.print_select_list_parts, viewGroup, false) : view;
        try {
            ((ImageView) inflate.findViewById(R.id.print_select_image)).setImageDrawable(list.get(i).loadIcon(packageManager));
            ((TextView) inflate.findViewById(R.id.print_select_text)).setText(list.get(i).loadLabel(packageManager));
            return inflate;
        } catch (Exception e) {
            CNMLACmnLog.out(e);
            return inflate;
        }
    }
}
