/*
 * Shows the print preview pages in a swipeable, zoomable pager with a page counter and a trash
 * icon for deleting the current page. onActivityCreated builds the pager, a thumbnail loader and
 * an adapter over the selected items, then registers the fragment as the PreviewManager listener
 * so that rendering callbacks refresh the adapter, the page text and the icon. currentPage is a
 * zero-based index shared by every method and is turned into a one-based page number whenever
 * PreviewData or CooperationState is involved. A trash tap opens a confirmation dialog whose
 * listener queues a RemovePageOperation for currentPage, and mClickedFlg blocks repeated taps
 * across onClick, onBackKey and that dialog.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printpreview;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import item.PrintItem;
import util.ViewUtil;
import data.PreviewData;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import adapter.DummyImageUtil;
import thumbnail.ThumbnailLoader;
import preview.PreviewManager;
import filelist.FileListHolder;
import w6.PrintSettingHolder;
import state.ErrorSourceHolder;
import operation.RemovePageOperation;
import cooperation.CooperationState;
import app.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Webzoomモードのプリント(プレビュー)画面を表示するためのフラグメント
 */
public class CNDEZoomPreviewFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements RemovePageOperation.Listener, View.OnClickListener {

    /**
     * 表示インデックス
     */
    public static final int DEFAULT_INDEX          = 0;

    /** 表示インデックス */
    public int currentPage;

    /**
     * レイアウトエリア
     */
    public ViewGroup previewContainer = null;

    /**
     * プレビュー表示用Viewpager
     */
    public CNDEWidgetScaleImageViewPager pager;

    /**
     * ページ表示エリア
     */
    public TextView pageText;

    /**
     * ゴミ箱アイコン
     */
    public ImageView removeIcon;

    /**
     * 縮小版取得処理クラス
     */
    public ThumbnailLoader thumbnailLoader;

    /**
     * プレビュー用PagerAdapter
     */
    public DummyImageUtil pagerAdapter;

    /**
     * マネージャー
     */
    public ScreenRouter screenManager;

    /**
     * 確認ダイアログ Listener
     */
    public class RemovePageConfirmListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /** {@inheritDoc} */
        @Override
        public void onDialogDismissed(final String tag, final int which) {
            // A dismissal without a tag is ignored and leaves mClickedFlg as it is.
            if (tag == null) {
                return;
            }

            // Only the confirmation dialog that onClick opens under this tag is handled here.
            if (tag.equals("ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG")) {
                // A value of 1 goes ahead with removal; any other value clears mClickedFlg so the
                // icon and the back key respond again.
                if (which == 1) {
                    if (removeIcon != null) {
                        // The icon is disabled so that a second removal of the same page cannot be
                        // queued while this one is pending.
                        removeIcon.setEnabled(false);
                    }

                    // オペレーション実行
                    final RemovePageOperation operation = new RemovePageOperation(currentPage);
                    // The operation reports back to this fragment through its
                    // RemovePageOperation.Listener role.
                    operation.listener = CNDEZoomPreviewFragment.this;
                    // The removal is only queued here under its key, so it does not complete
                    // inside this callback.
                    CNMLOperationManager.addOperation(
                            "remove_page_zoompreview", operation);
                } else {
                    // On cancel the double-tap guard set in onClick is released; on confirm it
                    // stays set.
                    mClickedFlg = false;
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // 処理なし
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onJobResult(final int percent, final int page, final String path,
            final int jobState, final boolean cancel) {
        // The base class runs its own handling before this fragment updates its views.
        super.onJobResult(percent, page, path, jobState, cancel);

        // When rendering did not succeed, refreshPageAdapter redraws only if the current page has
        // become unavailable.
        if (!PreviewManager.isRenderSucceeded(percent, jobState)) {
            refreshPageAdapter();
        } else {
            // 通常時処理
            if (this.thumbnailLoader != null) {
                // The job reports a one-based page, but the loader takes a zero-based index, so
                // page 3 loads index 2.
                this.thumbnailLoader.loadThumbnail(page - 1);
            }

            // mCurrentPageが更新されたページを指しているか判断
            int showCheckResult = page + DEFAULT_INDEX;
            // showCheckResult equals page because DEFAULT_INDEX is 0. With currentPage 2 and page
            // 3 they match, so the pager is redrawn only when the finished page is the one on
            // screen.
            if (currentPage + 1 == showCheckResult) {
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            // アイコン切り替え
            updateRemoveIconState();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onJobFailed(final int page) {

        // 状態変更
        resetState();

        // エラー表示
        CNDEBaseRenderingErrorHandlingFragment.showErrorToast(page);

        // リフレッシュ
        refreshPageAdapter();
    }

    /**
     * データ更新後に当ページをリフレッシュ<br>
     */
    public final void updatePageText() {
        // This does nothing until onActivityCreated has set all three views, and nothing after
        // onDestroy has nulled the pager.
        if (pager != null
                && pagerAdapter != null
                && pageText != null) {
            // The string is built from the one-based page and the adapter count, so currentPage 0
            // with 5 items gives 1 and 5.
            String textPage = String.format(getString(R.string.gl_PrintPageTotal),
                                            (currentPage + 1), pagerAdapter.getCount());
            pageText.setText(textPage);
            // This keeps the pager on currentPage so that the text and the visible page agree,
            // including after a refresh.
            pager.setCurrentItem(currentPage);
            // アイコン切り替え
            updateRemoveIconState();
        }
    }

    /**
     * データ更新後のpageAdapterをリフレッシュ<br>
     */
    public final void refreshPageAdapter() {

        final PreviewData data = PreviewManager.getInstance().previewData;
        // idx turns the zero-based currentPage into the one-based number that PreviewData expects.
        final int idx = 1;
        // 現在表示ページが、そのままでよいか判定
        if (data != null && !data.isPageAvailable((currentPage + idx))) {
            // The adapter is notified only when the current page is reported as unavailable. A
            // null PreviewData leaves the pager untouched.
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 表示中の全ImageViewのズーム種別を設定<br>
     * @param target ズーム種別
     * @param forceClear 強制的に初期zoomにする
     */
    public final void applyZoomMode(final int target, final boolean forceClear) {
        if (pager != null) {
            // Only the page views the pager currently holds as children are visited, not every
            // page of the document.
            final int count = this.pager.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = this.pager.getChildAt(i);
                if (child == null) {
                    continue;
                }
                final Object tag = child.getTag();
                // The scale image view is read from each child's tag, and children tagged with
                // anything else are skipped.
                if (!(tag instanceof CNDEWidgetScaleImageView)) {
                    continue;
                }
                final CNDEWidgetScaleImageView imageView = (CNDEWidgetScaleImageView)tag;
                // This file passes zoom type 2 on creation, rotation and page change, and type 1
                // on pause.
                imageView.zoomType = target;
                // zoom値クリア
                if (forceClear) {
                    // With forceClear, the view's matrix is replaced by its default one, so the
                    // zoom and pan left on a page are dropped.
                    Matrix baseZoomDefMatrix = new Matrix();
                    imageView.getDefaultMatrix(baseZoomDefMatrix);
                    imageView.setImageMatrix(baseZoomDefMatrix);
                }
            }
        }
    }

    /**
     * ゴミ箱アイコンの状態更新<br>
     */
    public final void updateRemoveIconState() {
        if (removeIcon != null) {
            final ErrorSourceHolder dataXStateHolder = ErrorSourceHolder.instance;
            // For a single selection on a tablet the icon is hidden; INVISIBLE keeps its space in
            // the layout.
            if (dataXStateHolder.singleSelection
                    && ViewUtil.isTablet()) {
                removeIcon.setVisibility(View.INVISIBLE);
            } else {
                removeIcon.setVisibility(View.VISIBLE);
                boolean isVisible = false;

                // With either selection flag set, the icon is enabled only when pages exist, the
                // current page is available and at least two page paths are non-empty.
                if (dataXStateHolder.singleSelection
                        || dataXStateHolder.multiSelection) {
                    // ゴミ箱表示判定
                    if (PreviewManager.getInstance().isPreviewReady()) {
                        // Once the preview is ready the page count decides; before that, the file
                        // list size stands in for it.
                        isVisible = (PreviewManager.getInstance().getPageCount() > DEFAULT_INDEX);
                    } else {
                        final FileListHolder holder = FileListHolder.getInstance();
                        final ArrayList<?> placeList = (ArrayList<?>) holder.fileList;
                        isVisible = ((placeList != null) && (placeList.size() > DEFAULT_INDEX));
                    }

                    // ファイルが置かれている場合のみ
                    if (isVisible) {
                        // ページ枚数チェック (2ページ以上ある場合のみ削除可能)
                        final PreviewManager preMgr = PreviewManager.getInstance();
                        // isVisible is reset so that having files is not enough; the page test
                        // below must also pass.
                        isVisible = false;
                        final int idx = 1;
                        final int pageNumber = currentPage + idx;
                        final PreviewData data = preMgr.previewData;
                        if (data != null) {
                            // The page paths are read while holding the PreviewData object's lock.
                            synchronized (data) {
                                if (preMgr.previewData.isPageAvailable(pageNumber)) {
                                    List<String> tempList = preMgr.previewData.getPagePaths();
                                    if (tempList != null) {
                                        final int number = 1;
                                        int count = DEFAULT_INDEX;
                                        // Non-empty paths are counted, stopping at the second.
                                        // Paths "a", "", "b" reach 2 and enable the icon, while
                                        // "a", "" reach only 1 and leave it disabled.
                                        for (String path : tempList) {
                                            if (!CNMLJCmnUtil.isEmpty(path)) {
                                                count++;
                                                if (count > number) {
                                                    isVisible = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    removeIcon.setEnabled(isVisible);
                } else if (dataXStateHolder.getSelectionCount() > 1) {
                    removeIcon.setEnabled(true);
                } else {
                    removeIcon.setEnabled(false);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        String ownClassName = CNDEPrintPreviewFragment.class.getName();
        String ownMethod = "getFragmentType";
        CNMLACmnLog.outStaticMethod(3, ownClassName, ownMethod);
        // The type comes from the router's current screen, not from a fixed value.
        return ScreenRouter.instance.currentScreen;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outStaticMethod(3, CNDEZoomPreviewFragment.class.getName(),
                                                "onActivityCreated");

        screenManager = ScreenRouter.instance;

        // The container and the other views are looked up in the activity's hierarchy, and the
        // pager itself is built in code.
        previewContainer = (ViewGroup)getActivity()
                .findViewById(R.id.preview04_pager_aspect);

        pager = new CNDEWidgetScaleImageViewPager(getActivity(), true);

        pageText = (TextView)getActivity().findViewById(R.id.preview04_text_page);
        removeIcon = (ImageView)getActivity().findViewById(R.id.preview04_img_remove_icon);
        ViewUtil.setImageResource(removeIcon,
                R.drawable.d_common_selector_bottombar_dust_button_v2);

        // ビュー構築
        if (previewContainer != null) {
            // If the container is missing, the pager is never attached, although the rest of the
            // setup still uses it.
            previewContainer.addView(pager);
        }
        // リスナ登録
        removeIcon.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(final int position, final float positionOffset,
                    final int positionOffsetPixels) {
                // 処理なし
            }

            public void onPageSelected(final int position) {
                // The work runs only when the page really changes, so a reselection of the same
                // position is ignored.
                if (currentPage != position) {
                    // 現在のZoomを解除
                    applyZoomMode(2, true);
                    // ページ変更に伴う処理
                    currentPage = position;
                    // currentPage must be updated before this call, because the text and the icon
                    // state both read it.
                    updatePageText();

                    // When zoom is enabled and the new page's holder still shows its progress
                    // indicator, the thumbnail is requested again and the adapter is notified.
                    if (ErrorSourceHolder.instance.isZoomEnabled()) {
                        // 縮小版生成中のページは再取得
                        boolean isCreating = false;
                        if (pagerAdapter != null) {
                            final SparseArray<DummyImageUtil.ImageItemHolder> holders =
                                pagerAdapter.holders;
                            if (holders != null) {
                                // The adapter keeps its holders keyed by the same zero-based
                                // position as currentPage.
                                final DummyImageUtil.ImageItemHolder tag =
                                    holders.get(currentPage);
                                if (tag != null
                                        && tag.progress.getVisibility() == View.VISIBLE) {
                                    isCreating = true;
                                }
                            }
                        }
                        if (isCreating) {
                            if (CNDEZoomPreviewFragment.this.thumbnailLoader != null) {
                                // 縮小版再取得
                                CNDEZoomPreviewFragment.this.thumbnailLoader
                                                    .loadThumbnail(currentPage);
                            }
                            if (CNDEZoomPreviewFragment.this.pagerAdapter != null) {
                                // アダプタ更新
                                CNDEZoomPreviewFragment.this.pagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // エラー処理
                    PreviewManager prevManager = PreviewManager.getInstance();
                    final int index = 1;
                    final PreviewData data = prevManager.previewData;
                    // A rendering error recorded for the one-based page brings up a toast with the
                    // manager's error code.
                    if (data != null && data.hasError((currentPage + index))) {
                        // ToastError
                        CNDEBaseRenderingErrorHandlingFragment
                                    .showErrorToast(prevManager.getErrorCode());
                    }
                }
            }

            public void onPageScrollStateChanged(final int state) {
                // 処理なし
            }
        });
        // サムネイル
        this.currentPage = CooperationState.currentPage - 1;
        // currentPage was just set from the stored one-based page, so a stored 3 becomes index 2.
        // The loader's callback then fills whichever holder its view carries.
        this.thumbnailLoader =
                new ThumbnailLoader(
                        new ThumbnailLoader.ThumbnailCallback() {

                    @Override
                    public void onLoaded(final View tagView,
                            final Bitmap bitmap, final int index) {
                        // The view's tag must be an item holder, otherwise the bitmap is dropped.
                        final Object tag = tagView.getTag();
                        if (tag instanceof DummyImageUtil.ImageItemHolder) {
                            if (bitmap != null) {
                                ((DummyImageUtil.ImageItemHolder)tag).image
                                        .setImageBitmap(bitmap);
                            } else {
                                // A null bitmap is shown as the dummy image, so the page is never
                                // left blank.
                                Bitmap emptyLoadingImage =
                                        DummyImageUtil.getDummyImage();
                                ((DummyImageUtil.ImageItemHolder)tag).image
                                        .setImageBitmap(emptyLoadingImage);
                            }
                            ((DummyImageUtil.ImageItemHolder)tag).progress
                                    .setVisibility(View.GONE);
                        }
                    }

                }, false);

        // These items become the adapter's data, and the pager pages through them.
        final ArrayList<PrintItem> removeDataXList = ErrorSourceHolder.getItems();

        pagerAdapter =
                new DummyImageUtil(ContextHolder.context,
                        thumbnailLoader, pager, removeDataXList);

        pager.setAdapter(pagerAdapter);

        // The page text and icon updates that follow read the adapter count, so the adapter is
        // attached and notified first.
        pagerAdapter.notifyDataSetChanged();

        // ページ数アップデート
        updatePageText();
        // ゴミ箱アイコン状態更新
        updateRemoveIconState();

        // PreviewManagerに自分を登録
        final PreviewManager previewManager = PreviewManager.getInstance();
        // The listener is set while holding the manager's lock, and from then on rendering
        // callbacks reach this fragment.
        synchronized (previewManager) {
            previewManager.listener = this;
        }

        // Zoom type 2 is applied to the first visible pages without clearing their matrices.
        applyZoomMode(2, false);
    }

    /*
     * (非 Javadoc)
     * @see cpb.jp.co.canon.oip.android.cms.ui.fragment.base
     *     .CNDEBaseFragment#onBackKey()
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // 連打防止
        if (mClickedFlg) {
            // While an earlier tap is still pending, the key is consumed and nothing else happens.
            return true;
        }

        // The flag is not cleared on this path, so further taps stay blocked while the screen
        // switches.
        mClickedFlg = true;

        // ページ記憶
        CooperationState.currentPage = (currentPage + 1);

        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        String printRange = ErrorSourceHolder.instance.printRange;
        // In the current-page print range mode, the range is written from the stored one-based
        // page. currentPage 4 stores 5, so PrintRangeTo becomes "5" and the last write leaves
        // PrintRangeFrom at "5".
        if ((printSetting != null)
                && "PrintRangeNowPage".equals(printRange)) {
            printSetting.setValue("PrintRangeFrom",
                    "1");
            printSetting.setValue("PrintRangeTo",
                    String.valueOf(CooperationState.currentPage));
            printSetting.setValue("PrintRangeFrom",
                    String.valueOf(CooperationState.currentPage));
        }

        // 戻る
        screenManager.switchScreen(ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW,
                                                    null, null);

        // Returning true marks the back key as handled here.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick");

        // 連打防止
        if (mClickedFlg) {
            // A tap that arrives while a dialog or a removal is pending is ignored.
            return;
        }

        mClickedFlg = true;
        if (view.getId() ==
                        R.id.preview04_img_remove_icon) {
            final FragmentManager manager =
                    ScreenRouter.instance.getFragmentManager();
            // When there is no fragment manager, or the dialog is already showing, no second
            // dialog opens and the guard is released.
            if ((manager != null)
                    && (manager.findFragmentByTag(
                            "ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG") == null)) {
                final CNDEAlertDialog.DialogListener listener =
                        new RemovePageConfirmListener();
                // The guard stays set until the dialog is dismissed, and the listener clears it
                // only on cancel.
                CNDEAlertDialog
                        .newInstanceById(
                                listener,
                                R.string.gl_DeletePageMessage,
                                R.string.gl_Ok,
                                R.string.gl_Cancel, true)
                        .addFragmentAllowingStateLoss(
                                manager,
                                "ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG");
            } else {
                mClickedFlg = false;
            }
        } else {
            // Taps on any other view release the guard at once.
            mClickedFlg = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CNMLACmnLog.outObjectMethod(2, this, "onConfigurationChanged");

        // Zoom type 2 is applied again to the current pages after a configuration change.
        applyZoomMode(2, false);
    }

    /**
     * 画面の初期構築<br>
     *
     * @param inflater レイアウトの設定
     * @param container コンテナ
     * @param savedInstanceState 一旦保存されたインスタンス
     * @return fragmentルートビュー
     */
    @Override
    public View onCreateView(
            @NonNull
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Only the layout is inflated here; the pager and views are wired up later in
        // onActivityCreated.
        return inflater.inflate(R.layout.preview04_webzoom, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Unregistering from PreviewManager stops rendering callbacks from reaching a destroyed
        // fragment.
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");

        // PreviewManagerから自分を抹消
        PreviewManager.getInstance().setListener(null);

        // ゴミ箱アイコン解放処理
        ViewUtil.releaseImage(removeIcon);
        // The icon is nulled so that a late updateRemoveIconState call does nothing.
        removeIcon = null;

        // プレビュー表示領域解放処理
        if (previewContainer != null) {
            // Removing the container's children detaches the pager that was added in code.
            previewContainer.removeAllViews();
            previewContainer = null;
        }

        // ページ送り領域解放処理
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(null);
            // The adapter is detached before the pager is released and dropped.
            this.pager.setAdapter(null);
            this.pager.release();
            this.pager = null;
        }

        // 縮小版取得処理解放処理
        if (this.thumbnailLoader != null) {
            // The cache is cleared, and the loader's creator is cancelled and terminated before
            // all references are dropped.
            this.thumbnailLoader.cache.clear();
            if (this.thumbnailLoader.creator != null) {
                this.thumbnailLoader.creator.cancelAll();
                this.thumbnailLoader.creator.terminate();
                this.thumbnailLoader.creator = null;
            }
            this.thumbnailLoader = null;
        }

        // ページアダプター解放処理
        this.pagerAdapter = null;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.pager != null) {
            // The scale image view is found by id inside each pager child and released when the
            // fragment's view goes away.
            final int count = this.pager.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = this.pager.getChildAt(i);
                if (child == null) {
                    continue;
                }
                final CNDEWidgetScaleImageView image =
                        (CNDEWidgetScaleImageView)child.findViewById(R.id.preview04_img_item_aspect);
                if (image != null) {
                    image.release();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");

        // Zoom type 1 is applied to the visible pages while the fragment is paused.
        applyZoomMode(1, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /** {@inheritDoc} */
    @Override
    public void onStatusChanged(final int status) {
        super.onStatusChanged(status);

        // Any non-zero status triggers refreshPageAdapter, which redraws only when the current
        // page is unavailable.
        if (status != 0) {
            refreshPageAdapter();
        }
    }

}
