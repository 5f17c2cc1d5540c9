/*
 * Supplies the pages of a ViewPager that previews files: one page per list item, or, when the list
 * holds a single item of file type 201, one page per page of that document. instantiateItem
 * inflates a page, keeps its views in a ViewHolder tag, and fills it from one of three sources.
 * These are an image resource found in usedFileIds, a file-type icon, or the shared
 * PreviewImageLoader. The loader either returns a bitmap at once or holds a weak reference to the
 * page until the image is made. destroyItem reads the same tag to free the page's bitmap. getCount
 * caches its first result, so later changes to items are not reflected.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.document.FileEntry;
import app.document.PageInfo;
import app.document.PrintableFile;
import app.imageloader.PreviewImageLoader;
import app.imageloader.PreviewImageReceiver;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.creator.CNMLImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import pdf.PdfDocumentUtils;
import util.ViewUtil;

/**
 * プレビュー画像表示用ViewPagerAdapter
 */
public final class PreviewPagerAdapter extends PagerAdapter {
    /** ViewPagerのViewHolder */
    public static final class ViewHolder {
        public CNDEWidgetScaleImageView scaleImageView;     // プレビュー表示用ImageView
        public RelativeLayout container;                    // プレビュー非表示時のレイアウト
        public ImageView imageView;                         // プレビュー非表示時のプレースホルダ用ImageView
        public LinearLayout infoLayout;                     // プレビューローディング表示レイアウト
        public int pageId;                                  // ファイルID
        /**
         * This is 1-based; it is 1 except in the single type-201 case, where it follows the pager
         * position.
         */
        public int pageIndex;                               // ページ番号
        public PrintableFile item;                        // プレビュー表示するアイテム
    }

    /** LayoutInflater */
    public final LayoutInflater inflater;
    /** ViewPagerに表示するアイテムの配列 */
    public ArrayList items;
    /** タップやフォーカス等の通知先 */
    public View.OnClickListener callback;
    /** サムネイル取得用のImageLoader */
    public PreviewImageLoader imageLoader;
    /** ViewPager */
    public CNDEWidgetScaleImageViewPager viewPager;
    /** 表示済みのファイルID */
    public final HashMap usedFileIds;
    /** 画像の拡大縮小表示を許可するかどうか */
    public final boolean zoomEnabled;
    /** cache to getCount() */
    public int cachedCount = -1;

    /**
     * コンストラクタ
     *
     * @param context      Context
     * @param callback     タップやフォーカス等の通知を行うコールバック
     * @param imageLoader  サムネイル取得用のImageLoader
     * @param viewPager    ViewPager
     * @param items        ViewPagerに表示するアイテムの配列
     * @param usedFileIds  表示済みのファイルIDを格納したHashMap
     * @param zoomEnabled  画像の拡大縮小表示を許可するかどうか
     */
    public PreviewPagerAdapter(final Context context,
            final View.OnClickListener callback, final PreviewImageLoader imageLoader,
            final CNDEWidgetScaleImageViewPager viewPager, final ArrayList items,
            final HashMap usedFileIds, final boolean zoomEnabled) {
        // The context is used only to obtain the inflater and is not kept.
        inflater    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        this.imageLoader = imageLoader;
        this.viewPager = viewPager;
        this.items = items;
        this.usedFileIds = usedFileIds;
        this.zoomEnabled = zoomEnabled;

        this.cachedCount = -1;
    }

    /**
     * ページを破棄する
     * @param container ViewGroup
     * @param position  破棄するページポジション
     * @param object    破棄するViewオブジェクト
     */
    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position,
            @NonNull Object object) {
        CNMLACmnLog.outObjectMethod(3, this, "destroyItem");

        // Nullなら処理しない
        if (object == null) {
            return;
        }

        View view = (View) object;
        CNDEWidgetScaleImageView imageView;

        // TAGが正常に設定されている場合
        Object tag = view.getTag();
        // Only pages built for a PrintableFile while an imageLoader was set carry a ViewHolder;
        // others fall back to a lookup by id.
        if (tag instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder)tag;
            imageView = viewHolder.scaleImageView;
        // TAGが取得できない場合(リソースよりビューの生成を試みる)
        } else {
            imageView = (CNDEWidgetScaleImageView) view.findViewById(R.id.imgPreviewImageView);
        }

        // ImageViewのリソースを解放
        if (imageView != null) {
            // ScaleImageViewのレイアウトリスナーを解除
            imageView.removeLayoutListener();

            // Drawableを取得
            Drawable drawable = imageView.getDrawable();
            // Only bitmap-backed drawables are recycled, which frees the pixel memory at once. A
            // failure is logged and ignored so the page is still removed.
            if (drawable instanceof BitmapDrawable) {
                // Bitmapの解放
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable th) {
                        // 例外は握りつぶす
                        CNMLACmnLog.out(th);
                    }
                }
            }

            // setImageBitmap()に対しnullを渡すことでも
            // 参照解除されて、ガベージコレクタによって回収される
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
        }

        if (container != null) {
            container.removeView(view);
        }
        // Clearing the tag drops the ViewHolder's references. The following cast relies on the
        // page root being a ViewGroup and would throw otherwise.
        view.setTag(null);
        ((ViewGroup) view).removeAllViews();
    }

    /**
     * ページ数を取得する
     *
     * @return ページ数
     */
    @Override
    public final int getCount() {
        // キャッシュ済みならそれを返す
        if (this.cachedCount > -1) {
            return this.cachedCount;
        }

        // Examples: three images give 3, and one type-201 item whose document has 5 pages gives 5.
        // A list that isEmpty reports empty falls through to the default of 1.
        if (!CNMLJCmnUtil.isEmpty(items)) {
            // 先頭アイテムがPDFで、要素数が1ならPDFの中身のページ数を返却
            if (items.size() == 1 && ((FileEntry)items.get(0)).getFileType() == 201) {
                // Only status 2 takes the password from the item's PdfPassword property; any other
                // status passes null.
                int opened = PdfDocumentUtils.checkOpenStatus(
                        ((FileEntry) items.get(0)).getCanonicalPath(), null);
                String pwd = null;
                // パスワードが必要な場合
                if (opened == 2) {
                    pwd = (String) ((PrintableFile) items.get(0)).getProperty(
                            "PdfPassword");
                }
                this.cachedCount =
                        PdfDocumentUtils.getPageCount(
                                ((FileEntry) items.get(0)).getCanonicalPath(), pwd);
            } else {
                this.cachedCount = items.size();
            }
        }

        // Only -1 is replaced, so a page count of 0 from PdfDocumentUtils is cached and returned
        // as 0.
        if (this.cachedCount == -1) {
            this.cachedCount = 1;
        }

        // キャッシュより返却
        return this.cachedCount;
    }

    /**
     * ViewPager ポジションの保持をしないように
     *
     * @param object Object
     * @return PagerAdapter.POSITION_NONE
     * @see androidx.viewpager.widget.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public final int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
        // visible pages are destroyed and rebuilt.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * インスタンスを作成する
     *
     * @param container ViewGroup
     * @param position  作成するページのポジション
     * @return 作成したViewオブジェクト
     */
    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.dialog_preview_dialog_pager_item, container, false);
        // With items null the page is still inflated and added, but it stays empty and untagged.
        if (items != null) {
            // ScaleImageViewの取得
            CNDEWidgetScaleImageView scaleImageView = (CNDEWidgetScaleImageView) view
                    .findViewById(R.id.imgPreviewImageView);

            // 画像の拡大縮小表示を許可する
            if (zoomEnabled) {
                // A maximum of 4.0 allows pinch zoom up to four times; 1.0 keeps the image at its
                // base scale.
                scaleImageView.setMaxScale(4.0F);
            } else {
                scaleImageView.setMaxScale(1.0F);
            }

            RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.imgPreviewImageContainer);
            ImageView imageView = (ImageView) view.findViewById(R.id.imgPreviewImageView2);
            LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.imgPreviewLoadingInfoLayout);

            // スワイプを有効化するためViewPagerをセット
            if (viewPager != null) {
                scaleImageView.setViewPager(viewPager);
            }

            // In the single type-201 case every position maps to the same item, and pages differ
            // only by pageIndex.
            FileEntry<?> entry = getItemAt(position);
            if (imageLoader != null && entry instanceof PrintableFile) {
                PrintableFile printableFile = (PrintableFile) entry;

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.container = containerLayout;
                viewHolder.imageView = imageView;
                viewHolder.scaleImageView = scaleImageView;
                viewHolder.infoLayout = infoLayout;
                // Both pageId here and params key 1 parse the Id property as a decimal integer, so
                // a missing or non-numeric Id throws NumberFormatException.
                viewHolder.pageId = Integer.parseInt(printableFile.getProperty("Id"));
                viewHolder.item = printableFile;

                // 画像ローダーに渡すプロパティを設定
                // 1 : ファイルID
                // 2 : パスワード
                // 3 : 暗号化時の除去鍵
                // 4 : ページの向き
                // 5 : ページ幅
                // 6 : ページ高
                // 7 : ファイルタイプ
                // 8 : ファイルパス
                // 9 : ページインデックス

                int pageIndex;
                // Example: one type-201 item at position 2 gives pageIndex 3. Three separate
                // images at position 2 give pageIndex 1, since each is its own file.
                if (CNMLJCmnUtil.isEmpty(items)  // アイテムがなく
                        || items.size() > 1      // アイテム数が複数か
                        // ファイルがPDFではない
                        || ((FileEntry) items.get(0)).getFileType() != 201) {
                    pageIndex = 1;  /* 先頭インデックスを仮置き */
                } else {
                    // ページ番号＋1
                    pageIndex = position + 1;
                }
                viewHolder.pageIndex = pageIndex;

                // ImageCreatorに渡すパラメータの生成と取得
                SparseArray<Object> params = new SparseArray<>();
                params.append(1, Integer.valueOf(printableFile.properties.get("Id")));
                params.append(2, printableFile.properties.get("PdfPassword"));
                params.append(3, printableFile.properties.get("DecriptKey"));
                ArrayList pages = printableFile.pages;
                // The guard compares the 1-based index with the list size: pageIndex 3 needs at
                // least three entries, otherwise keys 4 to 6 are left out.
                if (pages != null && pages.size() > pageIndex - 1) {
                    PageInfo pageInfo = (PageInfo) pages.get(pageIndex - 1);
                    params.append(4, pageInfo.getAttribute("PageOrientation"));
                    params.append(5, pageInfo.getAttribute("PageWidth"));
                    params.append(6, pageInfo.getAttribute("PageHeight"));
                }
                params.append(7, printableFile.getFileType());
                params.append(8, printableFile.getCanonicalPath());
                params.append(9, pageIndex);

                view.setTag(viewHolder);
                // The zoomable view gets no click handler; taps are wired only on the placeholder
                // container below.
                viewHolder.scaleImageView.setOnClickListener(null);

                // 処理済みにする
                boolean isUsedFile = false;
                if (usedFileIds != null) {
                    // usedFileIds maps an item's Id property to an image resource id, which is
                    // shown directly instead of a preview. The container forwards clicks only
                    // while the file still exists on disk.
                    Integer fileId = (Integer) usedFileIds.get(printableFile.getProperty("Id"));
                    // 処理済に登録されていた場合
                    if (fileId != null) {
                        isUsedFile = true;
                        ViewUtil.setImageResource(viewHolder.imageView, fileId);
                        viewHolder.infoLayout.setVisibility(View.GONE);
                        viewHolder.scaleImageView.setVisibility(View.GONE);
                        viewHolder.container.setVisibility(View.VISIBLE);
                        if (new File(printableFile.getCanonicalPath()).exists()) {
                            viewHolder.container.setOnClickListener(clickListener);
                        }
                    // 処理済みにない場合
                    } else {
                        // ファイルが見つからない場合
                        if (!(new File(printableFile.getCanonicalPath()).exists())) {
                            // A file that is missing from disk and absent from usedFileIds gets
                            // its type icon and no click handler.
                            isUsedFile = true;
                            showFileTypeIcon(viewHolder, printableFile);
                        }
                    }
                }

                // 画像タイプ確認が有効で画像ではない場合はファイルタイプのアイコンを表示
                if (imageLoader != null && !isUsedFile && imageLoader.checkImageType
                        && !CNMLFileUtil.isImage((Integer) params.get(7))) {
                    // With checkImageType set, a non-image file type shows its icon and never
                    // reaches the loader.
                    isUsedFile = true;
                    showFileTypeIcon(viewHolder, printableFile);
                }

                // ImageLoard経由で画像取得
                if (imageLoader != null && !isUsedFile) {
                    int fileType = (Integer) params.get(7);
                    Bitmap bitmap = null;
                    int loadState = 4;
                    CNMLImageCreator imageCreator = imageLoader.imageCreator;
                    CNMLImage image;
                    // The receiver is set on the loader's creator, but the request goes to the
                    // shared CNMLPreviewImageCreator instance. A null creator skips the request,
                    // and the page is handled as pending.
                    if (imageCreator != null) {
                        ((CNMLPreviewImageCreator) imageCreator).setReceiver(new PreviewImageReceiver(imageLoader));
                        image = CNMLPreviewImageCreator.getInstance().request(params);
                    } else {
                        image = null;
                    }
                    // A non-null image means the bitmap is ready now and loadState stays 4;
                    // otherwise the page waits and loadState becomes 0.
                    if (image != null) {
                        bitmap = image.getData();
                    } else {
                        // 画像生成完了時に更新するViewとして登録
                        int requestId = (Integer) params.get(1);
                        // Pending pages are grouped by file Id, so pages of one file share a list.
                        // A weak reference lets a page destroyed before its image arrives be
                        // collected. Ids below 0 are not registered.
                        if (requestId >= 0) {
                            SparseArray<ArrayList<WeakReference<View>>> pendingViews = imageLoader.pendingViews;
                            ArrayList<WeakReference<View>> list = pendingViews.get(requestId);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(new WeakReference<>(view));
                            pendingViews.put(requestId, list);
                        }
                        loadState = 0;
                    }
                    PreviewImageLoader.Listener listener = imageLoader.listener;
                    if (listener != null) {
                        // The listener is called in both cases, with a null bitmap while the image
                        // is pending.
                        listener.onImageLoaded(view, bitmap, loadState);
                    }
                }
            }
        }

        if (container != null) {
            // Index 0 puts the new page first among the container's children.
            container.addView(view, 0);
        }
        return view;
    }

    /**
     * ViewとObjectが関連しているかを判定する
     *
     * @param view   Viewオブジェクト
     * @param object nstantiateItemで返却したオブジェクト
     * @return boolean 関連している場合true
     */
    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check pairs
        // them.
        return view == object;
    }

    /** クリック時のコールバック */
    public final View.OnClickListener clickListener = new View.OnClickListener() {

        /**
         * onClick.
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View view) {
            // The callback is read at click time, so reassigning the public field takes effect for
            // pages already built.
            if (callback != null) {
                callback.onClick(view);
            }
        }
    };

    public final FileEntry<?> getItemAt(int index) {
        // Returns null for an empty list or an index at or past the list size; instantiateItem
        // then builds an untagged page.
        if (CNMLJCmnUtil.isEmpty(items)) {
            return null;
        }

        // 先頭アイテムがPDFで、要素数が1の場合
        if (items.size() == 1 && ((FileEntry)items.get(0)).getFileType() == 201) {
            // With a single type-201 item the index is ignored and that item is returned for every
            // page.
            return (FileEntry<?>) items.get(0);
        } else if (items.size() > index) {
            return (FileEntry<?>) items.get(index);
        }
        return null;
    }

    /** Shows the file type's icon in place of the page's preview. */
    private static void showFileTypeIcon(ViewHolder viewHolder, PrintableFile printableFile) {
        // No click listener is set here, so pages showing an icon do not forward taps.
        int res = PreviewImageLoader.getFileTypeIcon(printableFile.getFileType());
        ViewUtil.setImageResource(viewHolder.imageView, res);
        viewHolder.infoLayout.setVisibility(View.GONE);
        viewHolder.scaleImageView.setVisibility(View.GONE);
        viewHolder.container.setVisibility(View.VISIBLE);
    }
}
