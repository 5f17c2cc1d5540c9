/*
 * Lists the images of a set of PrintJobs as thumbnails, in a grid in landscape and a gallery
 * otherwise, and reports taps that change the selected index to a host activity implementing
 * SelectionListener. Photos, rotate flags, edit marks and the selected index come from the
 * fragment arguments in onCreate. photos, rotates and editMarks are parallel arrays indexed by
 * list position. Each onResume builds a new ThumbnailLoader from these lists and sets
 * ThumbnailAdapter again, and onPause stops the loader. The adapter takes cached thumbnails from
 * the loader, requests missing ones, and shows a loading indicator until they arrive.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import ad.PrintJob;
import ad.ThumbnailItem;
import ad.ThumbnailLoader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import xc.AppConstants;
import yc.ContentUtils;

public class ThumbnailFragment extends Fragment {

    /**
     * List of rotates<br>
     * invoke onResume -> 回転情報を渡す
     */
    public boolean[] rotates = null;

    /**
     * List of photos<br>
     * invoke onResume -> 写真情報を渡す
     */
    public ArrayList<PrintJob> photos = null;

    /**
     * Edit mark flag<br>
     * 編集済みマークを表示するか
     */
    public boolean[] editMarks = null;

    /**
     * Selection index<br>
     * invoke onResume/viewCreate -> フォーカスを当てるべきアイテム
     * invoke ItemClick -> 現在選択しているアイテムを更新する
     */
    public int selection = -1;

    /**
     * Listener
     */
    public SelectionListener listener = null;

    // サムネイル読み込みクラス
    public ThumbnailLoader thumbnailLoader = null;

    // GridView
    public AdapterView gridView = null;

    // Adapter
    public ThumbnailAdapter adapter = null;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity implementing SelectionListener is notified; with any other host,
        // listener stays null and taps just update selection.
        if (activity instanceof SelectionListener) {
            this.listener = (SelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // データを復元する
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent, so the -1 default is replaced
            // whenever arguments exist.
            this.rotates = arguments.getBooleanArray("ThumbnailFragment.ARG_ROTATES");
            this.photos = arguments.getParcelableArrayList("ThumbnailFragment.ARG_IMAGE_DATA");
            this.selection = arguments.getInt("ThumbnailFragment.ARG_SELECTION");
            this.editMarks = arguments.getBooleanArray("ThumbnailFragment.ARG_EDIT_MARK_FLAG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View リソースの取り込み
        View view = inflater.inflate(R.layout.fragment_thumbnail, container, false);

        // 回転状態に合わせて一覧表示を切り替える
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the grid view id and portrait the gallery id; the layout must provide
            // the one for the current orientation.
            this.gridView = (AdapterView) view.findViewById(R.id.thumbnailFragment_gridView);
        } else {
            this.gridView = (AdapterView) view.findViewById(R.id.thumbnailFragment_gallery);
        }

        this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (this.gridView != null) {
            // This selection is set before any adapter exists; onResume sets the adapter and
            // applies the selection again with a range check.
            this.gridView.setSelection(this.selection);
            this.adapter = new ThumbnailAdapter(this.getActivity());

            // A tap on the row that is already selected does nothing; only a change updates
            // selection and calls the listener.
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 既に選択されている場合は何もしない
                    if (selection != position) {
                        // 前回選択アイテム / 選択アイテムへの枠変更が必要
                        selection = position;

                        // コールバックを呼ぶ
                        if (listener != null) {
                            listener.onSelectionChanged(position);
                        }
                    }
                }
            });

        }

        // TextView
        TextView txtImgNum = (TextView) view.findViewById(R.id.thumbnailFragment_numberText);

        if (txtImgNum != null) {
            // photos must be set by this point, because its size fills in the image count string.
            txtImgNum.setText(this.getActivity().getString(R.string.n3_3_images, this.photos.size()));
        }

        return view;
    }

    @Override
    public void onDetach() {
        // コールバックを無効化する
        this.listener = null;

        super.onDetach();
    }

    @Override
    public void onPause() {
        // スレッドの停止
        if (this.thumbnailLoader != null) {
            // The loader is stopped and dropped on pause, so bindThumbnail shows only the loading
            // state until onResume creates a new one.
            this.thumbnailLoader.stop();
            this.thumbnailLoader = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // サムネイルスレッド準備
        if (this.thumbnailLoader != null) {
            this.thumbnailLoader.stop();
            this.thumbnailLoader = null;
        }

        // 再度生成する
        this.thumbnailLoader = new ThumbnailLoader();

        // コンテントリゾルバ
        ContentResolver cr = this.getActivity().getContentResolver();

        // サムネイルロードタスクに渡すアイテムリストを作る
        ArrayList<ThumbnailItem> items = new ArrayList<ThumbnailItem>();
        // rotates needs at least as many entries as photos; each item pairs a Uri with its media
        // id, looked up through ContentUtils, and its rotate flag.
        for (int i = 0; i < photos.size(); i++) {
            // Uri の ID を取得する
            long id = ContentUtils.getImageId(cr, photos.get(i).uri);
            items.add(new ThumbnailItem(photos.get(i).uri, id, rotates[i]));
        }
        // スレッドを開始する
        this.thumbnailLoader.start(cr, adapter, items);

        // アダプタの再セットを行う
        if (this.gridView != null) {
            // The adapter is set again after the loader starts, so rows are bound against the new
            // loader.
            this.gridView.setAdapter(adapter);
            int count = adapter.getCount();
            // A selection out of range falls back to 0: with 5 photos, a selection of 7 or -1
            // shows position 0, and the selection field itself is left unchanged.
            if (count > 0) {
                // 選択位置を修正して再セットする
                if (this.selection >= 0 && this.selection < count) {
                    this.gridView.setSelection(this.selection);
                }
                // 対象がなくなってたら無難に 0 に飛ぶ
                else {
                    this.gridView.setSelection(0);
                }
            }
        }
    }

    /**
     * Selection listener
     */
    public interface SelectionListener {
        /**
         * 選択されたインデックスの通知
         *
         * @param index 選択インデックス
         */
        void onSelectionChanged(int index);
    }

    public class ThumbnailAdapter extends BaseAdapter {


        /**
         * LayoutInflater
         */
        public LayoutInflater inflater = null;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public ThumbnailAdapter(Context context) {
            // LayoutInflater のインスタンスを取得
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (ThumbnailFragment.this.photos == null) {
                return 0;
            } else {
                return ThumbnailFragment.this.photos.size();
            }
        }

        @Override
        public Object getItem(int location) {
            // Returns the position itself; rows are identified only by their index into photos.
            return location;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Rows are recycled: a non-null convertView is reused and rebound, so bindThumbnail
            // has to set every child's state for the new position.
            if (view == null) {
                // レイアウト生成
                view = inflater.inflate(R.layout.list_item_thumbnail_fragment, null);
            }

            // サムネイルの設定
            try {
                // Any failure while binding is caught, and the row is cleared to the loading state.
                bindThumbnail(view, position);
            } catch (Exception e) {
                // The failure is logged with its stack trace under the ThumbnailFragment tag; the
                // child views are looked up again and null-checked so the reset itself does not
                // throw.
                String errMsg = e.toString();
                int logLevel = AppConstants.logLevel;
                Log.w("ThumbnailFragment", errMsg, e);
                ImageView imgView = (ImageView) view.findViewById(R.id.img_picture);
                ImageView checkView = (ImageView) view.findViewById(R.id.img_check);
                View onLoadView = view.findViewById(R.id.img_onload);
                if (imgView != null) {
                    imgView.setImageBitmap(null);
                    imgView.setVisibility(View.INVISIBLE);
                }
                if (checkView != null) {
                    checkView.setVisibility(View.INVISIBLE);
                }
                if (onLoadView != null) {
                    onLoadView.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }

        /**
         * サムネイル画像の表示
         *
         * @param view     項目のビュー
         * @param position イメージポジション
         */
        public final void bindThumbnail(View view, int position) {
            ImageView imgView = (ImageView) view.findViewById(R.id.img_picture);
            ImageView checkView = (ImageView) view.findViewById(R.id.img_check);
            LinearLayout onLoadView = (LinearLayout) view.findViewById(R.id.img_onload);

            // null チェック
            if (ThumbnailFragment.this.photos == null) {
                // A null list is turned into an exception so that getView's handler resets the
                // row.
                throw new RuntimeException("mPhotos cannot be null");
            }

            // ファイル数のバリデーションチェック
            Bitmap thumb = null;
            // A position past the end of photos gets no thumbnail and falls through to the loading
            // state.
            if (ThumbnailFragment.this.photos.size() <= position) {
                int logLevel = AppConstants.logLevel;
            }

            // ファイルが削除済みの場合
            else if (!ContentUtils.exists(getActivity().getContentResolver(),
                    ThumbnailFragment.this.photos.get(position).uri)) {
                // アイコンを設定
                thumb = BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.ic_delete);
                // Progressをoff
                onLoadView.setVisibility(View.INVISIBLE);
            } else {
                // The loader's cache is checked first; a miss queues the position for loading and
                // keeps the spinner until the row is bound again. With no loader, as between
                // onPause and onResume, the row stays in the loading state.
                if (thumbnailLoader != null) {
                    thumb = thumbnailLoader.getThumbnail(position);
                    if (thumb != null) {
                        // サムネイルをセットできたらProgressをoff
                        onLoadView.setVisibility(View.INVISIBLE);
                    } else {
                        // サムネイルがない場合はロード要求を投げる
                        thumbnailLoader.requestThumbnail(position);

                        // プログレスオン
                        onLoadView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Any null thumb, whether from a position out of range, a missing loader or a cache
            // miss, hides the image and shows the spinner.
            if (thumb == null) {
                imgView.setImageBitmap(null);
                imgView.setVisibility(View.INVISIBLE);
                // プログレスオン
                onLoadView.setVisibility(View.VISIBLE);
            } else {
                imgView.setImageBitmap(thumb);
                imgView.setVisibility(View.VISIBLE);
            }
            // editMarks is indexed by the same position as photos, so it needs an entry for every
            // photo.
            if (editMarks[position]) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
