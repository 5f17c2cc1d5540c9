package velvanex;

import android.view.View;
import android.widget.AdapterView;

import app.ui.binding.FullDetailDataBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

/**
 * A choice in the detail screen's single-choice list enables the screen's action, which the list
 * observer leaves disabled until then.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final SmartGettingStartFragment fragment;
    public final FullDetailDataBinding binding;

    public ListItemClickListener(SmartGettingStartFragment fragment, FullDetailDataBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        binding.setEnabledFlag(Boolean.TRUE);
    }
}
