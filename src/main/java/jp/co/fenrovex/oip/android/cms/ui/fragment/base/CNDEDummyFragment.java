package jp.co.fenrovex.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Dummy screen class.
 * <p>
 * Display the dummy content.
 */
public class CNDEDummyFragment extends CNDEBaseFragment {

    /**
     * Callback to create an object.
     *
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.dummy_content, container, false);
    }

}
