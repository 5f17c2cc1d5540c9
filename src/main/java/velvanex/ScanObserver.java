package velvanex;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment;

import ui.dialog.TextBindingDialogFragment;

/**
 * The contents request started: shows the dialog that ContentsUrlObserver closes by the same tag.
 */
public final class ScanObserver implements Observer {
    public final SmartGettingStartFragment fragment;

    public ScanObserver(SmartGettingStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object object) {
        Void value = (Void)object;
        new TextBindingDialogFragment().show(this.fragment.getParentFragmentManager(), "dialog_contents_url_accessing");
    }
}
