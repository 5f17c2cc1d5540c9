package app.print.preview;

import util.ViewUtil;

import printsettings.SettingsApplier;

import app.print.PrintRenderManager;
import app.printpreview2.PrintJobState;

import print.job.PrintImageInfo;
import print.job.PrintJobQueue;

import app.preview.PreviewSource;
import imageload.ImageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;
import jp.co.fenrovex.android.cnml.print.util.CNMLPrintLayoutInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Adapter class to be the source of pages for the image viewer.
 */
public final class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Image loader that receives image results and pending page requests.
     */
    public final ImageLoader loader;
    /**
     * Array list to be the source of each page.
     */
    public final ArrayList<PrintJobQueue> items;
    /**
     * Layout inflater instance for expanding XML layouts in a view object.
     */
    public final LayoutInflater inflater;
    /**
     * Arguments used to adjust the layout of the page control.
     * Fits the image size to the page size.
     * Apply at the time of placeholder display.
     */
    public final FrameLayout.LayoutParams fitPageParams;
    /**
     * Arguments used to adjust the layout of the image view.
     * Stretches the image size to the page size.
     */
    public final FrameLayout.LayoutParams fullPageParams;

    /**
     * ViewPager
     */
    public final CNDEWidgetScaleImageViewPager viewPager;

    /**
     * Sparse array instance for storing page components and information in association with page positions.
     */
    public final SparseArray<PageHolder> holders;

    /**
     * Constructor.
     *
     * @param context    Context when creating instance
     * @param loader     Image loader that receives image results and pending page requests
     * @param viewPager  ViewPager the page images are attached to
     * @param items      Array list to be the source of each page
     */
    public PreviewPagerAdapter(@Nullable Context context, @Nullable ImageLoader loader, CNDEWidgetScaleImageViewPager viewPager, @Nullable ArrayList<PrintJobQueue> items) {
        super();

        this.items = items;
        this.holders = new SparseArray<>();

        // Without a context the inflater stays null, and instantiateItem then builds no page
        // content.
        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
            this.inflater = null;
        }

        // Make the layout parameters for Full page size and Fit page size.
        FrameLayout.LayoutParams lpFull = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Padding stays 0 without a context or resources, so both layouts then have no margins.
        int padding = 0;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                padding = res.getDimensionPixelOffset(R.dimen.dialog_image);
                lpFull.setMargins(padding, padding, padding, padding);
            }
        }

        // The fit layout wraps its content with the same margins as the full layout. It is used
        // for the placeholder so that it keeps its own size.
        FrameLayout.LayoutParams lpFit = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lpFit.setMargins(padding, padding, padding, padding);

        // Set a layout parameter
        this.fullPageParams = lpFull;
        this.fitPageParams = lpFit;
        this.viewPager = viewPager;
        this.loader = loader;
    }

    /**
     * Generate a blank paper image sized to the current paper setting.
     *
     * @return Blank paper image
     */
    public static Bitmap getBlankBitmap() {
        CNMLACmnLog.outStaticMethod(3, PreviewPagerAdapter.class.getName(), "getBlankPaperBitmap");

        CNMLPrintLayoutInfo.Item paperInfo = null;

        // Any missing piece here (setting, page size or paper info) leaves paperInfo null, and the
        // default size below is used.
        CNMLPrintSetting setting = SettingsApplier.currentSetting;
        if (setting != null) {
            String paperSize = setting.getValue("PageSize");
            if (paperSize != null) {
                paperInfo = CNMLPrintLayoutInfo.createPaperInfo(paperSize);
            }
        }

        int width = 0;
        int height = 0;

        if (paperInfo != null) {
            double widthPaper = paperInfo.getRenderingSizeWidth();
            double heightPaper = paperInfo.getRenderingSizeHeight();
            // Width is fixed at 100 px and height keeps the paper's aspect ratio. For example, a
            // 210 x 297 rendering size gives 100 x 141.
            width = 100;
            height = (int) (width * (heightPaper / widthPaper));
        }

        // A zero size, from missing paper info or a height truncated to 0, falls back to 100 x
        // 141.
        if (height == 0 || width == 0) {
            width = 100;
            height = 141;
        }

        Bitmap normalBitmap = CNMLUtil.createBlankBitmap(width, height, true);
        Canvas canvasPaper = new Canvas(normalBitmap);
        // The bitmap is filled with white before it is returned, so it shows as blank paper.
        canvasPaper.drawColor(Color.WHITE);
        return normalBitmap;
    }

    /**
         * Get the data of the item specified by the argument.
         * You will get null if there are no items, or if the specified page number is out of range.
         *
         * @param position Page number of item to get data (set to 0 for first page)
         * @return Acquired item data
         */
    @Nullable
    public PrintImageInfo getItem(int position) {
        PrintImageInfo item = null;

        // A null or empty list returns null for any position.
        if (this.items != null && this.items.size() > 0) {

            PrintJobState jobState = PrintJobState.instance;

            if (jobState.isCloud || jobState.isDocument()){
                // The first queue holds every page, so take the page number position+1 out of it.
                PrintJobQueue queue = this.items.get(0);
                if (queue != null){
                    item = queue.getJob(position+1);
                }
            } else if (this.items.size() > position) {
                // Each queue holds one page, so take the first page of the queue at the given position.
                PrintJobQueue queue = this.items.get(position);
                // Job numbers inside a queue start at 1.
                item = queue.getJob(1);
            }
        }

        return item;
    }

    /**
     * Removes the page at the given position from the ViewPager and releases its image.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        CNMLACmnLog.outObjectMethod(3, this, "destroyItem");

        if (object != null) {
            if (this.holders != null) {
                // The holder is dropped first, so a lookup by this position no longer finds the
                // view being torn down.
                this.holders.remove(position);
            }

            View view = (View) object;
            Object tag = view.getTag();
            CNDEWidgetScaleImageView imageView = null;
            if (tag instanceof PageHolder) {
                PageHolder holder = (PageHolder) tag;
                imageView = holder.imageView;
            }
            if (imageView != null) {
                // Listener, pager and image are all detached, so the image view no longer
                // references the pager or the page image.
                imageView.removeLayoutListener();
                imageView.setViewPager(null);
                imageView.setImageBitmap(null);
                imageView.setImageDrawable(null);
            }

            if (container != null) {
                container.removeView(view);
            }
            // Clearing the tag drops the holder, which would otherwise keep the image view and
            // item reachable from this view.
            view.setTag(null);
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Returns the number of pages to display.
     * If there are no items, returns 0, indicating that the pager cannot be displayed.
     *
     * @return Number of pages to be displayed
     */
    @Override
    public int getCount() {
        // The page count comes from the shared job state, not from the list's size. The list only
        // decides whether anything is shown.
        return (this.items != null) ? PrintJobState.instance.getPageCount() : 0;
    }

    /**
     * Forces a complete reload of the page.
     *
     * @param object Object to be recreated
     * @return Constant that means a complete reload
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so each page is rebuilt with current data.
        return POSITION_NONE;
    }

    /**
     * Creates the page view for the given position and adds it to the container.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;

        if (this.inflater != null) {
            view = this.inflater.inflate(R.layout.card_image_detail, container, false);
        }

        if (view != null && this.items != null) {

            CNDEWidgetScaleImageView imageView = (CNDEWidgetScaleImageView) view.findViewById(R.id.photo);
            imageView.setLayoutParams(this.fullPageParams);
            imageView.setVisibility(View.VISIBLE);

            ArrayList<String> contentList = new ArrayList<>();
            contentList.add(MyApplication.getAppContext().getString(R.string.STRID_FCY_0001_8749));

            contentList.add(MyApplication.getAppContext().getString(R.string.STRID_FCY_0001_8754));

            ViewUtil.setContentDescriptions(imageView, contentList);

            // Zoom is limited to 4x.
            imageView.setMaxScale(4.0f);

            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);

            if (viewPager != null) {
                imageView.setViewPager(viewPager);
            }

            PrintImageInfo pageInfo = getItem(position);

            if (this.loader != null && pageInfo != null) {
                PageHolder holder = new PageHolder();
                holder.imageView = imageView;
                holder.layout = layout;
                holder.item = pageInfo;
                // The holder is stored both as the view's tag and in holders by position.
                // destroyItem clears both.
                view.setTag(holder);
                if (this.holders != null) {
                    this.holders.put(position, holder);
                }
                Bitmap bitmap = null;

                // Stays 4 when the image is available now. It becomes 0 when the page has to wait
                // for image data.
                int status = 4; // Default return value
                // Dummy-path pages are handled in this branch alone, and the loader's listener is
                // not called for them.
                if ("dummyPath".equals(pageInfo.getFileName())) {
                    // In case of the dummy path
                    PreviewSource source = PrintRenderManager.getInstance().previewSource;

                    // Show a placeholder if the page could not be made, otherwise a blank paper
                    boolean ret = false;
                    if (source != null) {
                        // The preview source counts pages from 1, so position 0 is page 1.
                        ret = source.canDownloadPage(position + 1);
                    }

                    if (ret) {
                        // The placeholder uses the fit layout so it is not stretched, and the text
                        // layout is hidden.
                        imageView.setLayoutParams(this.fitPageParams);
                        ViewUtil.setViewImage(imageView, R.drawable.dummy_paper_f);
                        layout.setVisibility(View.INVISIBLE);
                    } else {
                        // Set a blank paper screen.
                        bitmap = getBlankBitmap();
                        // Unlike the placeholder, the blank paper keeps the text layout visible.
                        layout.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }

                } else {
                    // Image data acquisition process
                    SparseArray<Object> imageInfo = pageInfo.imageInfo;
                    CNMLImage image = null;

                    if (imageInfo != null) {
                        CNMLImageCreator creator = this.loader.imageCreator;
                        if (creator != null) {
                            ((CNMLPrintImageCreator) creator).setReceiver(this.loader);
                            CNMLPrintImageCreator printCreator = CNMLPrintImageCreator.getInstance();
                            // A null image means the data is not ready yet. The page is then
                            // queued below to receive it later.
                            image = printCreator.request(imageInfo);
                        }
                    }

                    if (image != null) {
                        bitmap = image.getData();
                    } else { // If there is no image data
                        // Store the ID to wait for the image data so you can call back later.
                        status = 0;

                        if (imageInfo != null) {

                            // Key 1 of imageInfo holds the request ID used to match the later
                            // result. Negative IDs are not queued.
                            int id = (Integer) imageInfo.get(1);
                            if (id >= 0) {
                                SparseArray<ArrayList<WeakReference<View>>> requests = this.loader.viewRequests;
                                // Several views can wait on one ID. They are held weakly, so a
                                // destroyed page can still be garbage collected.
                                ArrayList<WeakReference<View>> loads = requests.get(id);
                                if (loads == null) {
                                    loads = new ArrayList<>();
                                }
                                WeakReference<View> viewRef = new WeakReference<>(view);
                                loads.add(viewRef);
                                // The put is needed when the list was just created. For an
                                // existing list it stores the same list again.
                                requests.put(id, loads);
                            }
                        }
                    }

                    // Pass the page view, bitmap and status to the listener.
                    ImageLoader.Listener listener = this.loader.listener;
                    if (listener != null) {
                        // Also called when no bitmap is available, in that case with status 0.
                        listener.onImageLoaded(view, bitmap, status);
                    }
                }
            }
        }

        if (container != null) {
            // The new page is inserted at index 0 of the container.
            container.addView(view, 0);
        }

        return view;
    }

    /**
     * Determines whether the object returned by instantiateItem() is derived from the same view.
     *
     * @return Result (same -> true, not same -> false)
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    /**
     * Page Holder
     */
    public static final class PageHolder {
        /**
         * Image View
         */
        public CNDEWidgetScaleImageView imageView;
        /**
         * Text Container
         */
        public LinearLayout layout;
        /**
         * Image Item
         */
        public PrintImageInfo item;
    }

}
