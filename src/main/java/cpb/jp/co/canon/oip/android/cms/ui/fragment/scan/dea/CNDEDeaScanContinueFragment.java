package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea;

import app.preview.PreviewPagerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import j8.AppContextHolder;

import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import app.document.FileEntry;

import app.imageloader.PreviewImageLoader;

import l7.ScreenRouter;

import announce.ServiceLocator;

import util.ViewUtil;

import viewer.ViewerCallback;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Scanning complete screen.<br>
 * This is a fragment which shows previews of scanned data and allow to begin next scanning or done.<br>
 */
public class CNDEDeaScanContinueFragment extends CNDEBaseFragment {

    /*
     * <1> Data members
     */
    /**
     * Page text.<br>
     * Displays current page number.<br>
     */
    public TextView pageText = null;

    /**
     * Scaling ImageViewPager.<br>
     * It contains preview of scanned files at the moment.<br>
     */
    public CNDEWidgetScaleImageViewPager pager = null;

    /**
     * ImagePagerAdapter.<br>
     * Image ViewPager adapter.<br>
     */
    public PreviewPagerAdapter pagerAdapter = null;

    /**
     * FragmentType.
     *
     * @return FragmentType
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SCN003_DEA_SCAN_CONTINUE;
    }

    /**
     * Initialization of this fragment done right after fragment is added to its parent activity.
     *
     * @param arg0 instance state
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // Get pageView/viewPager and buttons
        pageText = (TextView) getActivity().findViewById(R.id.scn003_text_page);
        TextView scanButton = getActivity().findViewById(R.id.scn003_text_scanButton);
        TextView completeButton = getActivity().findViewById(R.id.scn003_text_completeButton);
        pager = getActivity().findViewById(R.id.scn003_pager_aspect);

        // The preview holds exactly one item, the current file. The page label therefore comes
        // from ViewUtil.pageNumber, not from the pager position.
        FileEntry<?> fileItem = ViewUtil.lastFile;
        ArrayList<FileEntry<?>> fileList = new ArrayList<>();
        fileList.add(fileItem);

        // Preview
        PreviewImageLoader pageLoadPolicy = new PreviewImageLoader(new ViewerCallback(this), false);
        pagerAdapter = new PreviewPagerAdapter(AppContextHolder.context, null, pageLoadPolicy, pager, fileList, null, false);

        // The adapter is set first and then notified, so the pager lays out the single preview
        // page.
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        pager.setClickable(false);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mClickedFlg blocks a second tap until the screen changes. Both buttons share it,
                // so a tap on either one also locks the other.
                if (CNDEDeaScanContinueFragment.this.mClickedFlg) {
                    return;
                }
                CNDEDeaScanContinueFragment.this.mClickedFlg = true;
                // The two buttons differ only in the value left in ViewUtil.nextAction (2 here, 3
                // for complete). Both then show the same scan top screen.
                ViewUtil.nextAction = 2;
                ScreenRouter.appStateHolder.showScreen(ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP, null, null);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CNDEDeaScanContinueFragment.this.mClickedFlg) {
                    return;
                }
                CNDEDeaScanContinueFragment.this.mClickedFlg = true;
                ViewUtil.nextAction = 3;
                ScreenRouter.appStateHolder.showScreen(ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP, null, null);
            }
        });

        // Display page number
        int counter = ViewUtil.pageNumber;
        pageText.setText(getString(R.string.gl_Page, String.valueOf(counter)));
    }

    /**
     * Override of the method of creating View.
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @param bundle    Bundle
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(
                R.layout.scn003_dea_scan_continue,
                container,
                false);
    }

    /**
     * onDestroy.<br>
     */
    @Override
    public void onDestroy() {
        // Release ViewPager
        super.onDestroy();

        if (null != pager) {
            pager.recycleChildViews();
            pager = null;
        }
        // ImageCache is obtained through getInstance, so this eviction empties the cache for every
        // user of that instance, not only this preview.
        CNMLImageCacheManager imCache = CNMLImageCacheManager.getInstance();
        imCache.evictAll(false);
    }

    /**
     * onResume.<br>
     */
    @Override
    public void onResume() {
        super.onResume();
        // ServiceLocator is refreshed on every resume, including the first one.
        ServiceLocator.startMonitor();
    }

    @Override
    public boolean onBackKey() {
        // Back is always consumed, so this screen can only be left through the scan or complete
        // button.
        return true;
    }
}
