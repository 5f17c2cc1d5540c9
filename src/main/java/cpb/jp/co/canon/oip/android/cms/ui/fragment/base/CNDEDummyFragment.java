/*
 * Fragment whose view is only the dummy_content layout, inflated without attaching it to the
 * container, since the fragment framework adds the returned view itself.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Fragment that only shows the dummy layout.
 *
 */
public class CNDEDummyFragment extends CNDEBaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dummy_content, container, false);
        return view;
    }
}
