/*
 * Shows the print job's pages in a swipeable, zoomable pager with a page counter and a button that
 * removes the current page after a confirm dialog. onActivityCreated builds the pager, an adapter
 * over PrintJobState's page list and a thumbnail loader whose listener paints bitmaps into the
 * adapter's page holders. Page swipes update currentIndex, the label and the current page's
 * thumbnail, while render-manager callbacks refresh the adapter and the remove button.
 * currentIndex is zero-based, but ReaderHelper.nextId and render page numbers are one-based, so
 * the code converts by adding or subtracting one. onDestroyView releases listeners and views and
 * nulls the fields, which is why most methods check for null.
 */
package app.printpreview;

import app.concurrent.ReaderHelper;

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

import app.dialog.ConfirmDialog;
import app.dialogbase.BaseDialogFragment;
import print.job.PrintJobQueue;
import l7.ScreenRouter;
import app.print.PrintRenderManager;
import app.print.preview.PreviewPagerAdapter;
import app.printpreview2.PrintJobState;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import app.preview.PreviewSource;
import app.print.document.DocumentManager;
import app.ui.task.RemoveDocumentOperation;
import imageload.ImageLoader;
import timeouts.TimeoutUtils;
import print.ui.DialogUtils;
import util.ViewUtil;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class ZoomPreviewFragment extends ErrorToastFragment
		implements RemoveDocumentOperation.Callback, View.OnClickListener {
	/**
	 * Taken from ScreenRouter.ScreenNavigator in onActivityCreated and used by onBackKey to switch
	 * back to the main preview.
	 */
	public ScreenRouter navigator;

	public ViewGroup container = null;
	public ImageView removeButton;
	public CNDEWidgetScaleImageViewPager pager;
	public TextView pageLabel;
	public PreviewPagerAdapter adapter;
	/**
	 * Zero-based position of the page on screen; add one before comparing it with render-manager
	 * page numbers.
	 */
	public int currentIndex;
	/**
	 * Created in onActivityCreated and torn down in onDestroyView; passed to the adapter so it can
	 * request thumbnails.
	 */
	public ImageLoader thumbnailLoader;

	@Override
	public final ScreenRouter.ScreenType getFragmentType() {
		CNMLACmnLog.outStaticMethod(3, ZoomPreviewFragment.class.getName(), "getFragmentType");
		// Returns whatever screen the shared navigator currently reports, not a fixed type.
		return ScreenRouter.ScreenNavigator.currentScreen;
	}

	@Override
	public final void onResume() {
		super.onResume();
		CNMLACmnLog.outObjectMethod(2, this, "onResume");
	}

	@Override
	public final void onPause() {
		super.onPause();
		CNMLACmnLog.outObjectMethod(2, this, "onPause");

		// Mode 1 without recalculation only stamps pendingMode on each page view; matrices are
		// left as they are.
		applyZoomToPages(1, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CNMLACmnLog.outStaticMethod(3, ZoomPreviewFragment.class.getName(), "onActivityCreated");

		this.navigator = ScreenRouter.ScreenNavigator;

		// Views are looked up through the activity, not through this fragment's root view, and the
		// container may be absent, hence the null check before adding the pager.
		this.container = (ViewGroup)getActivity().findViewById(R.id.zoompreview_content);
		CNDEWidgetScaleImageViewPager scalePager = new CNDEWidgetScaleImageViewPager(getActivity());
		// The pager is built in code and enabled for touch before it is placed in the container.
		scalePager.touchEnabled = true;
		this.pager = scalePager;
		this.pageLabel = (TextView)getActivity().findViewById(R.id.zoompreview_page_indicator);
		this.removeButton = (ImageView)getActivity().findViewById(R.id.zoompreview_button_close);
		ViewUtil.setImageResource(this.removeButton, R.drawable.ic_zoom_preview_fragment_on_activity_created);

		if (this.container != null) {
			this.container.addView(this.pager);
		}
		this.removeButton.setOnClickListener(this);
		this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// 表示ページが異なる場合のみ、各種処理を行う
				if (ZoomPreviewFragment.this.currentIndex != position) {
					// Before moving on, every child page view gets mode 2 and a freshly fitted
					// matrix from fitImage.
					applyZoomToPages(2, true);

					// Set before updatePageLabel, which formats the label from this index and
					// moves the pager to it.
					ZoomPreviewFragment.this.currentIndex = position;
					updatePageLabel();

					// For local or cloud jobs whose current page holder is visible, the loader is
					// told to reload that index and the adapter is refreshed so the newest
					// thumbnail replaces the old one.
					if (PrintJobState.instance.isLocalOrCloud()) {
						if (ZoomPreviewFragment.this.adapter != null) {
							int currentPosition = ZoomPreviewFragment.this.currentIndex;
							SparseArray<PreviewPagerAdapter.PageHolder> holders =
									ZoomPreviewFragment.this.adapter.holders;
							if (holders != null) {
								PreviewPagerAdapter.PageHolder holder = holders.get(currentPosition);
								if (holder != null) {
									View layout = holder.layout;
									if (layout.getVisibility() == View.VISIBLE) {
										if (ZoomPreviewFragment.this.thumbnailLoader != null) {

											// 該当ページの再取得指示
											ZoomPreviewFragment.this.thumbnailLoader.requestReload(ZoomPreviewFragment.this.currentIndex);
										}

										// 最新のサムネイルを表示
										if (ZoomPreviewFragment.this.adapter != null) {
											ZoomPreviewFragment.this.adapter.notifyDataSetChanged();
										}
									}
								}
							}
						}
					}
					// RenderManager管理下のドキュメントとページ番号のチェック
					PrintRenderManager renderManager = PrintRenderManager.getInstance();
					PreviewSource previewSource = renderManager.previewSource;
					if (previewSource != null) {
						// canDownloadPage and canConvertPage take 1-based page numbers, hence currentIndex + 1.
						int index = ZoomPreviewFragment.this.currentIndex + 1;
						// When the source reports the new page as downloadable, an error message
						// is shown whose kind TimeoutUtils picks from the preview source.
						if ((previewSource != null) ? previewSource.canDownloadPage(index) : false) {
							ErrorToastFragment.showErrorMessage(getView(), TimeoutUtils.sourceKind(renderManager.previewSource));
						}
					}
				}
			}
		});
		// nextId holds a one-based page number shared with the main preview, so nextId 3 opens on
		// index 2; onBackKey writes the index back the same way.
		this.currentIndex = ReaderHelper.nextId - 1;

		// サムネイルローダーの作成
		this.thumbnailLoader = new ImageLoader(new ImageLoader.Listener() {
			@Override
			public void onImageLoaded(View cell, Bitmap bitmap, int visibility) {
				Object tag = cell.getTag();

				if (tag instanceof PreviewPagerAdapter.PageHolder) {
					if (bitmap != null) {
						((PreviewPagerAdapter.PageHolder)tag).imageView.setImageBitmap(bitmap);
					} else {
						Bitmap blankBitmap = PreviewPagerAdapter.getBlankBitmap();
						((PreviewPagerAdapter.PageHolder)tag).imageView.setImageBitmap(blankBitmap);
					}
					((PreviewPagerAdapter.PageHolder)tag).layout.setVisibility(visibility);
				}
			}
		});

		ArrayList<PrintJobQueue> pageList = PrintJobState.getPageList();
		this.adapter = new PreviewPagerAdapter(MyApplication.getAppContext(), this.thumbnailLoader, this.pager, pageList);

		this.pager.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();

		// ページインジケータの画像枚数をセット
		updatePageLabel();

		updateRemoveButton();
		// Routes render results to onErrorResult, onErrorDetail and onFailure here; onDestroyView
		// clears it again.
		PrintRenderManager.getInstance().setListener(this);

		// The first pass only marks each page view with mode 2, without refitting.
		applyZoomToPages(2, false);
	}

	@Override
	public final boolean onBackKey() {
		CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
		// mClickedFlg blocks repeated back presses and clicks until something clears it:
		// resetPrintRange, a cancelled dialog, or a click that does nothing.
		if (this.mClickedFlg) {
			return true;
		}
		this.mClickedFlg = true;
		// Stores the current page one-based for the main preview, e.g. index 4 becomes 5.
		ReaderHelper.nextId = this.currentIndex + 1;

		GeniePrintSetting printSetting = SettingsApplier.currentSetting;
		String printRange = PrintJobState.instance.printRange;
		// When the range is the current page only, the range settings are rewritten from the
		// stored page before leaving.
		if (printSetting != null && "PrintRangeNowPage".equals(printRange)) {
			printSetting.setValue("PrintRangeFrom", "1");
			printSetting.setValue("PrintRangeTo", String.valueOf(ReaderHelper.nextId));
			printSetting.setValue("PrintRangeFrom", String.valueOf(ReaderHelper.nextId));
		}
		this.navigator.changeFragment(getActivity(), ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW, null, null);
		return true;
	}

	@Override
	public final void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CNMLACmnLog.outObjectMethod(2, this, "onConfigurationChanged");

		// After a configuration change only pendingMode is set to 2; no matrix is recalculated
		// here.
		applyZoomToPages(2, false);
	}

	/**
	 * 印刷範囲を全ページにリセット
	 */
	public final void resetPrintRange() {
		if (this.pager != null) {
			this.adapter.notifyDataSetChanged();
		}
		updatePageLabel();

		// リセット
		GeniePrintSetting printSetting = SettingsApplier.currentSetting;
		// Resets the range to the whole document: From 1, To the job's page count, and the range
		// mode to PrintRangeAll.
		printSetting.setValue("PrintRangeFrom", "1");
		PrintJobState state = PrintJobState.instance;
		printSetting.setValue("PrintRangeTo", String.valueOf(state.getPageCount()));
		state.printRange = "PrintRangeAll";

		// クリックを受け付け可能に戻す
		this.mClickedFlg = false;
	}

	/**
	 * 現在のページが未取得ならアダプタを更新
	 */
	public final void refreshPageAdapter() {
		PreviewSource pi = PrintRenderManager.getInstance().previewSource;
		// Refreshes only when the source says the current page cannot be converted yet; index 0
		// asks about page 1.
		if ((pi != null) && !pi.canConvertPage(this.currentIndex + 1) && (this.adapter != null)) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onErrorResult(int source) {
		super.onErrorResult(source);
		// A source of 0 skips the refresh; any other value runs it.
		if (source != 0) {
			refreshPageAdapter();
		}
	}

	@Override
	public final void onErrorDetail(int resultType, int page, int resultCode, String detail, boolean flag) {
		super.onErrorDetail(resultType, page, resultCode, detail, flag);
		PrintRenderManager pm = PrintRenderManager.getInstance();
		// Unsupported result types or codes only refresh the adapter, with no reload and no button
		// update.
		if (!pm.isSupportedResult(resultType, resultCode)) {
			refreshPageAdapter();
			return;
		}
		if (this.thumbnailLoader != null) {
			// page is one-based and the loader is zero-based, so page 4 reloads index 3.
			this.thumbnailLoader.requestReload(page - 1);
		}
		// The adapter is refreshed only when the reported page is the one on screen, e.g.
		// currentIndex 3 with page 4.
		if (this.currentIndex + 1 == page) {
			// 現在のページの取得だったのでサムネイルを取得する
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		}
		// 削除ボタンの表示を更新する
		updateRemoveButton();
	}

	@Override
	public final void onFailure(int source) {
		super.onFailure(source);
		// Each failure goes through the same unconverted-page check before refreshing.
		refreshPageAdapter();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (this.pager != null) {
			// Each child's scale image view drops its layout listener before the views are
			// discarded.
			int childCount = this.pager.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = this.pager.getChildAt(i);
				if (child != null) {
					CNDEWidgetScaleImageView imageView =
							(CNDEWidgetScaleImageView)child.findViewById(
									R.id.zoompreview_content_image);
					if (imageView != null) {
						imageView.removeLayoutListener();
					}
				}
			}
		}

		// Cleared first so render callbacks stop arriving while the fields below are being nulled.
		PrintRenderManager.getInstance().setListener(null);
		ViewUtil.releaseImage(this.removeButton);
		this.removeButton = null;

		if (this.container != null) {
			this.container.removeAllViews();
			this.container = null;
		}

		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(null);
			// The adapter is detached and child views recycled before the pager reference is
			// dropped.
			this.pager.setAdapter(null);
			this.pager.recycleChildViews();
			this.pager = null;
		}

		if (this.thumbnailLoader != null) {
			// Empties the cache, then cancels and terminates the image creator; nulling it keeps a
			// stopped worker from being reused.
			this.thumbnailLoader.cache.clear();

			if (this.thumbnailLoader.imageCreator != null) {
				this.thumbnailLoader.imageCreator.cancelAll();
				this.thumbnailLoader.imageCreator.terminate();
				this.thumbnailLoader.imageCreator = null;
			}
			this.thumbnailLoader = null;
		}

		// 後始末
		this.adapter = null;
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the working views are found through the activity in
		// onActivityCreated.
		View rootView = inflater.inflate(R.layout.fragment_zoom_preview, container, false);

		return rootView;
	}

	/** ページのズーム倍率をPreviewPagerに指示する */
	public final void applyZoomToPages(int mode, boolean reCalc) {
		// Only children tagged with a CNDEWidgetScaleImageView are touched; mode goes into
		// pendingMode, and reCalc replaces the matrix with one from fitImage. Callers pass 1 on
		// pause and 2 elsewhere.
		if (this.pager != null) {
			int count = this.pager.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = this.pager.getChildAt(i);
				if (child == null) {
					continue;
				}
				Object tag = child.getTag();
				if (!(tag instanceof CNDEWidgetScaleImageView)) {
					continue;
				}
				CNDEWidgetScaleImageView imageView = (CNDEWidgetScaleImageView)tag;
				imageView.pendingMode = mode;

				if (reCalc) {
					Matrix matrix = new Matrix();
					imageView.fitImage(matrix);
					imageView.setImageMatrix(matrix);
				}
			}
		}
	}

	/**
	 * ボタンの状態更新(削除ボタン)
	 */
	public final void updateRemoveButton() {
		if (this.removeButton != null) {
			boolean setEnabled = false;
			PrintJobState state = PrintJobState.instance;

			// A local job on a tablet hides the button entirely and leaves its enabled state untouched.
			if (state.isLocal && ViewUtil.isTablet()) {
				this.removeButton.setVisibility(View.INVISIBLE);
			} else {
				this.removeButton.setVisibility(View.VISIBLE);

				// For local or cloud jobs, the page count is the source's pending count while
				// printing, otherwise the size of the document list.
				if (state.isLocal || state.isCloud) {
					PrintRenderManager prm = PrintRenderManager.getInstance();
					int page = 0;
					if (prm.isPrinting()) {
						PreviewSource ps = PrintRenderManager.getInstance().previewSource;
						if (ps != null) {
							page = ps.getPendingCount();
						}
					} else {
						ArrayList<?> pageList = (ArrayList<?>) DocumentManager.getInstance().documents;
						if (pageList != null) {
							page = pageList.size();
						}
					}

					// Even with pages, the button is enabled only if the current page is converted
					// and the path list has at least two non-empty entries; counting stops at two,
					// so three paths with two non-empty ones enable it.
					if (page > 0) {
						PrintRenderManager pm = PrintRenderManager.getInstance();
						int currentPageInDocument = this.currentIndex + 1;
						boolean isLast = true;
						PreviewSource pi = pm.previewSource;
						if (pi != null) {
							// Convertibility and paths are read while holding the source's
							// monitor.
							synchronized (pi) {
								if (pm.previewSource.canConvertPage(currentPageInDocument)) {
									// 最終ページか確認
									List<String> nameList = pm.previewSource.getPagePaths();
									if (nameList != null) {
										// If there are more than 1 not empty page then it is not the last one.
										int found = 0;
										for (String name : nameList) {
											if (!CNMLJCmnUtil.isEmpty(name)) {
												found++;
												if (found > 1) {
													break;
												}
											}
										}
										if (found > 1) {
											isLast = false;
										}
									}
								}
							}
						}
						if (!isLast) {
							setEnabled = true;
						}
					}
				} else {
					// Other jobs enable the button only above one page: a single-page job leaves
					// it disabled.
					if (state.getPageCount() > 1) {
						setEnabled = true;
					}
				}

				// Reached only in the visible branch, so a hidden tablet button keeps its previous
				// enabled state.
				this.removeButton.setEnabled(setEnabled);
			}
		}
	}

	@Override
	public final void onClick(View v) {
		CNMLACmnLog.outObjectMethod(3, this, "onClick");
		if (this.mClickedFlg) {
			return;
		}
		this.mClickedFlg = true;

		int id = v.getId();
		// Only the close button is handled; any other id just releases the click guard.
		if (id == R.id.zoompreview_button_close) {
			FragmentManager fm = getActivityFragmentManager();
			// The tag lookup keeps a second confirm dialog from opening; the guard is released
			// when there is no manager or the dialog is already up.
			if ((fm == null)
					|| (fm.findFragmentByTag("ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG") != null)) {
				// フラグメントマネージャが取れないもしくは確認ダイアログが表示済みならば処理無し
				this.mClickedFlg = false;
			} else {
				// Shows an OK and Cancel confirm dialog whose result goes to RemovePageListener.
				ConfirmDialog confirm = ConfirmDialog.newWithMessageIds(
						new RemovePageListener(), R.string.zoom_preview_fragment_text,
						R.string.ok,
						R.string.cancel, true);

				confirm.showDialog(fm, "ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG");
			}
		} else {
			this.mClickedFlg = false;
		}
	}

	/**
	 * 削除確認ダイアログの結果リスナー
	 */
	public final class RemovePageListener extends BaseDialogFragment implements
			ConfirmDialog.ResultListener {
		@Override
		public void onShown(String tag, AlertDialog dialog) {
		}

		@Override
		public void onDismissed(int buttonType, String tag) {
			// Dismissals with a null or different tag are ignored.
			if (tag == null) {
				return;
			}
			if (tag.equals("ZOOM_PREVIEW_CONFIRM_REMOVE_PAGE_TAG")) {
				// Button type 1 disables the remove button and queues a removal of the current
				// index; any other button releases the click guard.
				if (buttonType == 1) {
					if (ZoomPreviewFragment.this.removeButton != null) {
						ZoomPreviewFragment.this.removeButton.setEnabled(false);
					}
					RemoveDocumentOperation op = new RemoveDocumentOperation(
							ZoomPreviewFragment.this.currentIndex);
					op.callback = ZoomPreviewFragment.this;
					// Queued under the key remove_page_zoompreview, with results reported back
					// through this fragment's Callback.
					CNMLOperationManager.addOperation("remove_page_zoompreview", op);
				} else {
					ZoomPreviewFragment.this.mClickedFlg = false;
				}
			}
		}
	}

	public final void updatePageLabel() {
		// Does nothing until the pager, adapter and label exist; index 2 of 5 pages formats as 3
		// and 5.
		if ((this.pager != null) && (this.adapter != null)
				&& (this.pageLabel != null)) {
			String label = String.format(getString(R.string.zoom_preview_fragment_page), new Object[] {
					Integer.valueOf(this.currentIndex + 1),
					Integer.valueOf(this.adapter.getCount())
			});

			this.pageLabel.setText(label);
			// Also moves the pager and refreshes the remove button, so any caller that changes
			// currentIndex gets both.
			this.pager.setCurrentItem(this.currentIndex);

			updateRemoveButton();
		}
	}
}
