/*
 * Runs the perspective-correction range screen: it loads the captured image, lets the user pick
 * the area and paper size, and then hands off to correction or to the next screen. The image at
 * imagePath is decoded once at full size and rotated by its EXIF orientation. That bitmap sets
 * imageWidth and imageHeight and goes to TrapezeoidController for detection, while a second,
 * scaled decode fills the preview once layout gives it a size. The user switches between a frame
 * built from the detected points and one covering the whole image, picks a paper size from a list
 * dialog, and presses Next. Next either transitions with a CaptureReviseBundle or starts
 * TrapezeoidController's revise. One busy flag, inherited from the base fragment, blocks clicks
 * while dialogs or waits are active, and the controller's listener fields are static and are set
 * and cleared by this fragment's lifecycle.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.module.common.base.debug.log.Log;
import app.core.module.common.base.image.ExifHelper;
import app.core.module.common.base.trapezoid.TrapezeoidController;
import app.core.module.common.base.trapezoid.figure.DetectedLine;
import app.core.module.common.base.trapezoid.figure.Quadrilateral;
import app.core.module.common.base.trapezoid.setting.AspectRatio;
import app.core.module.service.main.data.stats.PreferenceWriter;
import app.core.module.service.main.data.stats.UsageTracker;
import app.core.module.ui.main.presenter.capture.base.CapturePresenter;
import app.core.module.ui.main.screen.context.AppContext;
import dialoglistener.BaseDialogListener;
import app.core.module.ui.main.screen.parts.drawable.ViewImageHelper;
import app.core.module.ui.main.screen.parts.transition.ScreenNavigator;
import app.core.module.ui.main.screen.parts.transition.capture.CaptureBundle;
import app.core.module.ui.main.screen.parts.transition.capture.CaptureReviseBundle;
import app.core.module.ui.main.screen.parts.transition.capture.HelpClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEAlertDialog;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEListDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

/**
 * Receives controller revise callbacks and figure-view events through the implemented interfaces,
 * and keeps all screen state in public fields that the static helpers below also read and write.
 */
public class CNDECaptureTrapezeoidReviseFragment extends CNDEBaseFragment
        implements View.OnClickListener,
        TrapezeoidController.ReviseListener, TrapezeoidController.ReviseResultListener,
        CNMLGSTFigureView.FigureReceiver {

    /**
     * 選択モード種別
     *
     */
    public enum SelectMode {
        /**
         * The frame is built from points and the detected line lists; in this mode the area-select
         * button is shown and the reselect button is hidden.
         */
        ALL_SELECT,

        /**
         * The frame is set to the four corners of the whole image, (0,0) to
         * (imageWidth,imageHeight); Next then checks whether the frame still touches only the
         * image border.
         */
        RESELECT
    }

    /**
     * 選択モード
     */
    public SelectMode selectMode = SelectMode.ALL_SELECT;

    /**
     * 図形を保持するビュー
     */
    public CNMLGSTFigureView figureView = null;

    /**
     * 選択された比率
     */
    public AspectRatio aspectRatio = AspectRatio.AUTO;

    /**
     * 比率リスト
     */
    public final ArrayList<Integer> aspectOptions
            = new ArrayList<Integer>();

    /**
     * 画像ファイルパス
     */
    public String imagePath = null;

    /**
     * オリジナル画像ファイルパス
     */
    public String originalPath = null;

    /**
     * 画像幅
     */
    public int imageWidth;

    /**
     * 画像高さ
     */
    public int imageHeight;

    /**
     * 補正前図形
     */
    public PointF[] points;

    /**
     * 水平線図形リスト
     */
    public List<DetectedLine> horizontalLines;

    /**
     * 鉛直線図形リスト
     */
    public List<DetectedLine> verticalLines;

    /**
     * 境界線図形リスト
     */
    public List<DetectedLine> cornerLines;

    /**
     * 辺図形リスト
     */
    public List<DetectedLine> edgeLines;

    /**
     * ハンドラ
     */
    public Handler handler = new Handler();

    //==================================================================================
    // View関連
    //==================================================================================
    /** エリア選択と台形補正範囲選択画面に変わるイメージレイアウト */
    public LinearLayout titleLayout;

    /** エリア選択と台形補正範囲選択画面に変わるイメージ */
    public ImageView titleImage;

    /** エリア選択と台形補正範囲選択画面に変わる文字列 */
    public TextView titleText;

    /** プレビュー画像 */
    public ImageView previewImage;

    /** エリア選択ボタン(全体選択) */
    public ImageView areaSelectImage;

    /** エリア選択ボタン(選択枠に合わせる) */
    public ImageView reselectImage;

    /** 用紙サイズ */
    public TextView aspectText;

    /** 次ボタン */
    public TextView nextText;

    /** ウェイト */
    public LinearLayout waitLayout;

    //==================================================================================
    // 生成処理
    //==================================================================================
    /**
     * Activity生成時処理
     *
     * @param savedInstanceState 保存データ
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The base class runs first, so callback and other inherited state are ready before the
        // arguments are read.
        super.onActivityCreated(savedInstanceState);

        // Two argument keys are possible, and the camera one is checked first; a revise bundle is
        // only looked at when no camera bundle is present.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // カメラからののRevise画面呼び出しの場合
            final CaptureBundle captureBundle
                    = bundle.getParcelable(
                            "CNDECaptureToCaptureTrapezeoidReviseBundle");
            // Coming from the camera, only the two paths are known, so size, lines and aspect keep
            // their defaults until the image is decoded.
            if (captureBundle != null) {
                // 補正前パス取得
                imagePath = captureBundle.imagePath;
                // オリジナルファイルのパス取得
                originalPath = captureBundle.originalImagePath;
            } else {
                // Coming back from the revise-settings screen, the full earlier state is restored,
                // including the paper size and the detected line lists that later go to the figure
                // view.
                final CaptureReviseBundle captureReviseBundle
                        = bundle.getParcelable(
                                "CNDECaptureReviseToCaptureTrapezeoidReviseBundle");
                if (captureReviseBundle != null) {
                    // 用紙サイズ情報取得
                    aspectRatio = captureReviseBundle.aspectRatio;
                    // 選択モード取得
                    selectMode = captureReviseBundle.selectMode;
                    // 補正前パス取得
                    imagePath = captureReviseBundle.imagePath;
                    // 画像幅取得
                    imageWidth = captureReviseBundle.imageWidth;
                    // 画像高さ取得
                    imageHeight = captureReviseBundle.imageHeight;
                    // 水平線取得
                    horizontalLines
                        = captureReviseBundle.horizontalLines;
                    // 鉛直線取得
                    verticalLines
                        = captureReviseBundle.verticalLines;
                    // 境界線取得
                    cornerLines = captureReviseBundle.cornerLines;
                    // 辺取得
                    edgeLines = captureReviseBundle.edgeLines;
                    // オリジナルファイルのパス取得
                    originalPath = captureReviseBundle.originalImagePath;
                    // 用紙サイズ情報設定
                    if (aspectText != null) {
                        // onCreateView has already run and written the Auto label, so the label is
                        // rewritten here for the restored ratio; for example, AB gives index 1,
                        // which maps to the A4 string.
                        aspectText.setText(
                            AppContext.context
                                    .getString(
                                        getAspectLabelId(
                                            aspectIndexOf(aspectRatio))));
                    }
                }
            }
        }

        // 画像生成
        Bitmap bitmap = null;

        // Full-size decode, used for the size fields and detection; the preview below is decoded
        // separately at a smaller size.
        if (imagePath != null) {
            try {
                bitmap = CNMLUtil.decodeImage(imagePath, null, true, null);
                if (bitmap != null) {
                    // rotateBitmapByExif returns null when the file no longer exists, which then
                    // skips the preview and detection just as a failed decode does.
                    bitmap = rotateBitmapByExif(bitmap, imagePath);
                }
            } catch (OutOfMemoryError e) {
                Log.printException(e);
                // After an out-of-memory error the bitmap stays null, so only the error dialog is
                // shown and no detection is started.
                showErrorDialog(
                        "CAPTURE_MEMORY_ERROR_TAG",
                        R.string.ms_FailMemoryAllocate);
            }
        }

        // プレビュー画像更新
        if (previewImage != null) {
            if (bitmap == null) {
                // ビットマップが取れなかった時
                // do nothing.
            } else {
                // Before layout the ImageView has zero width and height, so the preview is built
                // in a pre-draw callback, when the real view size is known.
                previewImage.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            /**
                             * ビュー確定時イベント
                             *
                             * @return 常にtrue
                             */
                            @Override
                            public boolean onPreDraw() {
                                // All four checks must pass; while the view still measures zero,
                                // the callback does nothing and waits for the next pre-draw.
                                if (previewImage != null
                                        && imagePath != null
                                        && previewImage.getWidth() > 0
                                        && previewImage.getHeight() > 0) {
                                    Bitmap resBitmap = null;

                                    try {
                                        // Decodes at a sample size near the view's shorter side,
                                        // then applies the EXIF orientation and fits the result to
                                        // the view in scaleAndRotate.
                                        final Bitmap bitmap
                                                = decodeScaledBitmap(previewImage, imagePath);

                                        if (bitmap != null) {
                                            final int exifValue
                                                    = ExifHelper.getOrientation(imagePath);
                                            final int width
                                                    = previewImage.getWidth();
                                            final int height
                                                    = previewImage.getHeight();

                                            // Uses the shorter-side-scaled bitmap, so the final
                                            // scale fits the whole image inside width by height.
                                            resBitmap = scaleAndRotate(bitmap, exifValue, width, height);
                                        }
                                    } catch (OutOfMemoryError e) {
                                        Log.printException(e);
                                        showErrorDialog(
                                                "CAPTURE_MEMORY_ERROR_TAG",
                                                R.string
                                                        .ms_FailMemoryAllocate);
                                    } catch (IllegalArgumentException e) {
                                        Log.printException(e);
                                    }

                                    // The listener is removed only after a preview is set, so a
                                    // failed attempt is tried again on the next pre-draw.
                                    if (resBitmap != null) {
                                        previewImage.setImageBitmap(resBitmap);
                                        previewImage.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);
                                    }
                                }
                                // Returning true lets the current frame draw whether or not the
                                // preview was set.
                                return true;
                            }
                        });

                // The size comes from the rotated bitmap and replaces any size restored from the
                // revise bundle. The mode is then forced to ALL_SELECT, even if the bundle held
                // RESELECT, and the same full bitmap is passed to detection.
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();

                // 選択状態更新
                setSelectMode(SelectMode.ALL_SELECT);

                // 自動補正状態設定
                TrapezeoidController.startDetection(bitmap);
            }
        }
    }

    /**
     * クリック時処理(View.OnClickListener)
     *
     * @param view クリックされたView
     */
    @Override
    public void onClick(final View view) {
        // Writes a method log at level 3 for every click, including ones then ignored below.
        Log.outputMethodLog(
                3,
                this,
                "onClick",
                null);

        // Null views, clicks while busy, and clicks while the figure view reports a moving tracker
        // other than -1 are all dropped before any state changes.
        if (view == null) {
            return;
        }

        if (busy) {
            return;
        }

        if (figureView != null) {
            // Any value other than -1 means a tracker is active, so a click that arrives during a
            // drag does not change the frame under the user's finger.
            if (figureView.getMovingTracker() != -1) {
                // 移動中なら何もしない
                return;
            }
        }
        // The title strip is handled before busy is set, because goBackToCamera returns at once
        // without navigating when busy is true.
        if (view.getId() == R.id.set_trapezeoid_revise_linear_title) {
            // タイトルストリップ
            // カメラ画面へ戻る
            goBackToCamera();
            return;
        }

        // Set before the switch; each branch either clears it right away or leaves it set until a
        // dialog closes or the wait view is hidden.
        busy = true;

        switch (view.getId()) {
            // The area-select button switches to RESELECT, so the frame becomes the whole image.
            case R.id.set_trapezeoid_revise_img_area_select:
                setSelectMode(SelectMode.RESELECT);
                busy = false;
                break;
            // The aspect dialog stays busy until AspectListListener calls clearListBusy; if a
            // dialog with the same tag already exists, busy is cleared at once in the else branch.
            case R.id.set_trapezeoid_revise_img_aspect:
                // 確認ダイアログがすでに表示されている場合は遷移しない
                if (getFragmentManager().findFragmentByTag(
                        "CAPTURE_ASPECT_SETTING_TAG")
                            == null) {
                    // The dialog's arguments carry the close listener, the title, cancel text, row
                    // labels, the default row and a list style of 1.
                    final CNDEListDialog dialog;
                    Bundle bundle;

                    // ログ送信
                    UsageTracker.trackEvent(
                            "SmartphoneCopySelectAspectRatio");

                    // ダイアログ生成
                    dialog = new CNDEListDialog();
                    bundle = new Bundle();
                    // クローズイベントリスナをセットする
                    bundle.putParcelable(
                            "Listener",
                            new AspectListListener());
                    // タイトルを設定(用紙サイズ)
                    bundle.putInt(
                            "TitleID",
                            R.string.gl_AspectSetting);
                    // ネガティブボタンのタイトルを設定(キャンセル)
                    bundle.putInt(
                            "NegativeButtonTitleID",
                            R.string.gl_Cancel);

                    // 用紙サイズ一覧を作成
                    String[] list;

                    // The labels are built from the resource ids in aspectOptions, so row i of the
                    // dialog is aspectOptions[i]; that is the index AspectListListener gets back
                    // as type.
                    if (aspectOptions != null) {
                        final String[] stringArray =
                                new String[aspectOptions.size()];
                        final List<String> aspectOptionStrings =
                                new ArrayList<String>();

                        for (final Integer id : aspectOptions) {
                            aspectOptionStrings.add(
                                    AppContext.context.getString(id));
                        }

                        // toArray fills the presized array because its length equals the list
                        // size.
                        list =
                                aspectOptionStrings.toArray(stringArray);
                    } else {
                        list = null;
                    }
                    if (list != null) {
                        bundle.putStringArray(
                                "ListStrings",
                                list);
                    }

                    // 用紙サイズ一覧のデフォルトを設定
                    int selectNum = aspectIndexOf(aspectRatio);

                    // Index 0 (AUTO) is not written, which leaves the dialog at its own default;
                    // AB writes 1 and LETTER writes 2.
                    if (selectNum != 0) {
                        bundle.putInt(
                                "DefaultSelectNum",
                                selectNum);
                    }

                    bundle.putInt(
                            "ListStyle",
                            1);
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), "CAPTURE_ASPECT_SETTING_TAG");
                } else {
                    // Nothing was opened, so busy is released here instead of in the listener.
                    busy = false;
                }
                break;
            // The reselect button switches back to ALL_SELECT, so the frame is rebuilt from points
            // and the detected lines.
            case R.id.set_trapezeoid_revise_img_reselect:
                setSelectMode(SelectMode.ALL_SELECT);
                busy = false;
                break;
            case R.id.set_trapezeoid_revise_text_next:
                {
                    // Shows the wait view and sets busy; every path that does not start revise or
                    // transition must hide the wait view again to clear busy.
                    setWaitVisibility(View.VISIBLE);

                    // 画像生成
                    Bitmap bitmap = null;

                    try {
                        // Decodes the full image again rather than keeping it from
                        // onActivityCreated, and rotates it the same way so the figure coordinates
                        // match the image.
                        if (imagePath != null) {
                            bitmap
                                = CNMLUtil.decodeImage(
                                    imagePath, null, true, null);
                            if (bitmap != null) {
                                bitmap
                                    = rotateBitmapByExif(bitmap, imagePath);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Log.printException(e);
                        showErrorDialog(
                                "CAPTURE_MEMORY_ERROR_TAG",
                                R.string.ms_FailMemoryAllocate);
                    }

                    // A failed decode, a missing figure view or a missing figure each hide the
                    // wait view, which also clears busy.
                    if (bitmap == null) {
                        // ビットマップが取れなかった時
                        setWaitVisibility(View.GONE);
                    } else if (figureView != null) {
                        // The figure's corner coordinates are in the rotated full-image space set
                        // through setFigure with imageWidth and imageHeight.
                        final Quadrilateral figure = figureView.getFigure();

                        if (figure != null) {
                            // 変換処理

                            int edgePixel = 0;

                            // 選択枠に合わせるか
                            if (selectMode
                                        == SelectMode.RESELECT) {
                                // 境界チェック
                                boolean allEdge = true;

                                // allEdge stays true only if no corner lies strictly inside the
                                // image on either axis. For a 1000x800 image, the frame
                                // (0,0),(1000,0),(1000,800),(0,800) keeps allEdge true, while any
                                // corner with x of 500 sets it false and breaks out of the loop.
                                for (int index = 0; index < 4; index++) {
                                    final PointF point = figure.getPoint(index);

                                    // A corner counts as inside when x is strictly between
                                    // edgePixel (0) and imageWidth, or y is strictly between 0 and
                                    // imageHeight; values exactly on 0 or the size do not count.
                                    if ((point.x > edgePixel
                                               && point.x < imageWidth)
                                            || (point.y > edgePixel
                                               && point.y < imageHeight)) {
                                        allEdge = false;

                                        break;
                                    }
                                }

                                // When the frame covers the whole image, no correction is run: the
                                // paper size is counted and the screen moves on with the
                                // uncorrected bitmap and the figure's four corners.
                                if (allEdge) {
                                    // 補正無効
                                    // ログ記録
                                    logPaperSize();

                                    // 次へ
                                    final CaptureReviseBundle captureReviseBundle
                                            = new CaptureReviseBundle(
                                                imagePath,
                                                bitmap,
                                                aspectRatio,
                                                selectMode,
                                                imageWidth,
                                                imageHeight,
                                                points,
                                                horizontalLines,
                                                verticalLines,
                                                cornerLines,
                                                edgeLines,
                                                toPointArray(figureView.getFigure()),
                                                originalPath);
                                    // 次へ
                                    if (callback != null) {
                                        // The data goes under the same key that onActivityCreated
                                        // reads for the revise bundle, so coming back to this
                                        // screen restores this state.
                                        callback.transitionWithData(
                                            ScreenNavigator.CaptureEvent
                                                    .SET_CAPTURE_REVISE_SETTING,
                                            "CNDECaptureReviseToCaptureTrapezeoidReviseBundle",
                                            captureReviseBundle);
                                    }
                                    // Returns without hiding the wait view, so busy stays set
                                    // while the transition takes place.
                                    return;
                                }
                            }

                            // 台形補正実行
                            TrapezeoidController.startRevise(bitmap, figure, aspectRatio);
                        } else {
                            // No figure is available, so the wait view is hidden and busy is
                            // cleared without starting correction.
                            setWaitVisibility(View.GONE);
                        }
                    } else {
                        // ウェイト解除
                        setWaitVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Viewを生成する
     *
     * @param inflater inflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return 生成されたView
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Viewを返却する
        final View view
            = inflater.inflate(
                R.layout.set_trapezeoid_revise,
                container,
                false);

        // The controller is reset on every view creation, and its static listener fields are
        // pointed at this fragment so detection and revise results come back here. At the end,
        // whether or not inflation succeeded, setWaitVisibility(VISIBLE) sets busy, so clicks are
        // ignored until it is cleared.
        if (view != null) {
            // 画像補正オブジェクト生成
            TrapezeoidController.initialize();
            // Static fields: whichever fragment instance registered last receives the callbacks,
            // which is why onDestroy only clears them while they still refer to this instance.
            TrapezeoidController.reviseListener = this;
            TrapezeoidController.reviseResultListener = this;

            // 図形を保持するビュー
            figureView
                    = (CNMLGSTFigureView)
                            view.findViewById(R.id.tracker_view);
            // エリア選択と台形補正範囲選択画面に変わるバー
            titleLayout
                    = (LinearLayout) view.findViewById(
                            R.id.set_trapezeoid_revise_linear_title);
            // エリア選択と台形補正範囲選択画面に変わるイメージ
            titleImage = (ImageView) view.findViewById(
                    R.id.set_trapezeoid_revise_img_title);
            // エリア選択と台形補正範囲選択画面に変わる文字列
            titleText = (TextView) view.findViewById(
                    R.id.set_trapezeoid_revise_text_title);
            // プレビュー画像
            previewImage = (ImageView) view.findViewById(
                    R.id.set_trapezeoid_revise_img_preview);
            // 全体選択ボタン
            areaSelectImage = (ImageView) view.findViewById(
                    R.id.set_trapezeoid_revise_img_area_select);
            // 選択枠に合わせるボタン
            reselectImage
                    = (ImageView) view.findViewById(
                            R.id.set_trapezeoid_revise_img_reselect);
            // 用紙サイズ
            aspectText
                    = (TextView) view.findViewById(
                            R.id.set_trapezeoid_revise_img_aspect);
            // 次ボタン
            nextText = (TextView) view.findViewById(
                    R.id.set_trapezeoid_revise_text_next);
            // ウェイト
            waitLayout = (LinearLayout) view.findViewById(
                    R.id.common_linear_viewWait);

            // Viewに対して１回目のイメージセット
            ViewImageHelper.setImage(titleImage,
                    R.drawable.vid0112_pageback);
            // The helper sets the first drawable of each button; the same views are released in
            // onDestroy.
            ViewImageHelper.setImage(areaSelectImage,
                    R.drawable.d_cap_trapezeoid_perspectivecorrection_rangeselection_all);
            ViewImageHelper.setImage(reselectImage,
                    R.drawable.d_cap_trapezeoid_perspectivecorrection_rangeselection_fit);

            // 選択状態更新
            setSelectMode(selectMode);

            // 用紙サイズ
            if (aspectOptions != null) {
                // Called here before getAspectLabelId below. The order Auto, A4, LTR matches the
                // indexes 0, 1, 2 that aspectIndexOf returns.
                aspectOptions.clear();
                aspectOptions.add(R.string.gl_AspectSetting_Auto);
                aspectOptions.add(R.string.gl_AspectSetting_A4);
                aspectOptions.add(R.string.gl_AspectSetting_LTR);
            }

            // 各Viewに対して文字列設定
            if (titleText != null) {
                titleText.setText(AppContext.context.getString(R.string.gl_PerspectiveCorrection));
            }
            // The ratio is still AUTO at this point, unless a field was set earlier, so this
            // usually writes the Auto label; onActivityCreated rewrites it for a restored ratio.
            if (aspectText != null) {
                aspectText.setText(AppContext.context.getString(
                        getAspectLabelId(aspectIndexOf(aspectRatio))));
            }
            if (nextText != null) {
                nextText.setText(AppContext.context.getString(R.string.gl_Next));
            }
            if (titleLayout != null) {
                titleLayout.setOnClickListener(this);
            }
            if (areaSelectImage != null) {
                areaSelectImage.setOnClickListener(this);
            }
            if (reselectImage != null) {
                reselectImage.setOnClickListener(this);
            }
            if (aspectText != null) {
                aspectText.setOnClickListener(this);
            }
            if (nextText != null) {
                nextText.setOnClickListener(this);
            }
            if (figureView != null) {
                // The figure view reports figure events back to this fragment through the
                // FigureReceiver interface.
                figureView.setReceiver(this);
            }

            // ログ送信
            UsageTracker
                    .trackEvent("SmartphoneCopyPerspectiveCorrection");

            // ヘルプイメージのクリックリスナー
            view.findViewById(R.id.set_trapezoid_revise_help)
                .setOnClickListener(
                    new HelpClickListener(this));
        }

        // ステータス管理
        setWaitVisibility(View.VISIBLE);

        // 戻り値を返す
        return view;
    }

    /**
     * 画面消去時処理(Fragment)
     */
    @Override
    public void onDestroy() {
        // Listener fields are cleared only when they still point at this instance, so a newer
        // fragment that registered afterwards keeps its callbacks.
        super.onDestroy();

        // リスナー参照を解放
        if (TrapezeoidController.reviseListener == this) {
            TrapezeoidController.reviseListener = null;
        }
        if (TrapezeoidController.reviseResultListener == this) {
            TrapezeoidController.reviseResultListener = null;
        }

        // ビットマップ消去
        if (previewImage != null) {
            // Detaches the preview bitmap so the view no longer holds it after the fragment is
            // gone.
            previewImage.setImageBitmap(null);
        }

        // イメージを解放
        if (areaSelectImage != null) {
            // Releases the images set through ViewImageHelper, plus the wait layout's image.
            ViewImageHelper.releaseImage(areaSelectImage);
        }
        if (titleImage != null) {
            ViewImageHelper.releaseImage(titleImage);
        }
        if (reselectImage != null) {
            ViewImageHelper.releaseImage(reselectImage);
        }
        if (waitLayout != null) {
            ViewImageHelper.releaseImage(waitLayout);
        }
        // 参照を解放
        previewImage = null;
        // Nulls the view fields so later null checks in setSelectMode, setWaitVisibility and the
        // preview callback skip the missing views; figureView, titleLayout and the text views are
        // not nulled here.
        areaSelectImage = null;
        titleImage = null;
        reselectImage = null;
        waitLayout = null;
    }

    /**
     * 画面一時停止時処理(Fragment)
     */
    @Override
    public void onPause() {
        // 親の処理を呼び出す
        super.onPause();
    }

    /**
     * 画面再開時処理(Fragment)
     */
    @Override
    public void onResume() {
        // 親の処理をコールする
        super.onResume();
    }

    /**
     * 状態遷移関連
     */

    /**
     * 選択モードを設定する
     *
     * @param newMode 新しいモード
     */
    public final void setSelectMode(@Nullable final SelectMode newMode) {
        // The mode is stored even when the views are not bound yet, so onCreateView can apply it
        // later through setSelectMode(selectMode).
        selectMode = newMode;

        // All three views must exist for the buttons or the frame to change; a null mode also
        // enables nothing, because it matches neither branch below.
        if (areaSelectImage == null
            || reselectImage == null
            || nextText == null) {
            // do nothing.
        } else {
            // ボタン状態設定
            nextText.setEnabled(true);

            // ボタン表示切替
            if (newMode
                        == SelectMode.ALL_SELECT) {
                // 選択枠に合わせる
                areaSelectImage.setVisibility(View.VISIBLE);
                reselectImage.setVisibility(View.INVISIBLE);

                // 選択枠設定
                if (figureView != null && points != null) {
                    // Only runs when points is non-null; otherwise the figure view keeps whatever
                    // frame it already has.
                    final Quadrilateral quad
                            = new Quadrilateral(points);
                    figureView.setFigure(
                        imageWidth, imageHeight, quad,
                            horizontalLines, verticalLines, cornerLines, edgeLines);
                    figureView.invalidate();
                }
            } else if (newMode
                            == SelectMode.RESELECT) {
                // 全体選択
                areaSelectImage.setVisibility(View.INVISIBLE);
                reselectImage.setVisibility(View.VISIBLE);

                // 選択枠設定
                if (figureView != null) {
                    // Corners go clockwise from the top left: (0,0), (w,0), (w,h), (0,h). On the
                    // Next button, this exact frame makes allEdge true.
                    final PointF[] newPoints = new PointF[4];

                    newPoints[0] = new PointF();
                    newPoints[0].x = 0;
                    newPoints[0].y = 0;
                    newPoints[1] = new PointF();
                    newPoints[1].x = imageWidth;
                    newPoints[1].y = 0;
                    newPoints[2] = new PointF();
                    newPoints[2].x = imageWidth;
                    newPoints[2].y = imageHeight;
                    newPoints[3] = new PointF();
                    newPoints[3].x = 0;
                    newPoints[3].y = imageHeight;
                    final Quadrilateral quad
                            = new Quadrilateral(newPoints);
                    // The detected line lists are passed in both modes, so the figure view keeps
                    // its lines when the frame changes.
                    figureView.setFigure(
                        imageWidth, imageHeight, quad,
                            horizontalLines, verticalLines, cornerLines, edgeLines);
                    figureView.invalidate();
                }
            }
        }
    }

    /**
     * 用紙サイズ列挙子に対する用紙サイズIDを返す
     *
     * @param index 用紙サイズ列挙子の序数
     * @return リストID
     */
    public final int getAspectLabelId(
            final int index) {
        // Falls back to the Auto label when aspectOptions is null.
        int aspectLabelId = R.string.gl_AspectSetting_Auto;

        if (aspectOptions != null) {
            // リストから取得
            if (aspectOptions.size() >= index) {
                // With the three entries filled in onCreateView, index 0, 1 and 2 give Auto, A4
                // and LTR in turn.
                aspectLabelId = aspectOptions.get(index);
            }
        }

        return aspectLabelId;
    }

    //==================================================================================
    // 他クラス操作
    //==================================================================================
    /**
     * 画面を戻す
     *
     * @return true: イベントを処理した、false: イベントを処理しなかった
     */
    @Override
    public boolean goBackToCamera() {
        // 処理中の場合は何もしない
        if (busy) {
            // Returns true while busy, so a back press is consumed without leaving the screen
            // during a wait or dialog.
            return true;
        }

        final Bundle bundle = getArguments();
        // By default the current paths are sent back, but a camera bundle found in the arguments
        // replaces them.
        CaptureBundle captureBundle
                = new CaptureBundle(imagePath, originalPath);

        // When the arguments hold a CaptureBundle received from the camera, it is passed back in
        // place of the one built from the current paths.
        if (bundle != null) {
            final CaptureBundle argumentBundle
                    = bundle.getParcelable(
                            "CNDECaptureToCaptureTrapezeoidReviseBundle");
            if (argumentBundle != null) {
                captureBundle = argumentBundle;
            }
        }

        // カメラ画面へ
        if (callback != null) {
            // Uses the camera bundle key, which onActivityCreated reads first, so a later return
            // to this screen again starts from the paths alone.
            callback.transitionWithData(
                ScreenNavigator.CaptureEvent.CAMERA_APP,
                "CNDECaptureToCaptureTrapezeoidReviseBundle",
                captureBundle);
        }

        return true;
    }

    //==================================================================================
    // コールバック
    //==================================================================================

    /**
     * 列挙子の値に対するリストインデックスを取得する
     *
     * @param value 列挙子の値
     * @return リストインデックス
     */
    public static int aspectIndexOf(final AspectRatio value) {
        // Values other than the three listed also give 0, so they show the Auto label.
        return value == AspectRatio.AUTO ? 0
                : value == AspectRatio.AB ? 1
                        : value == AspectRatio.LETTER ? 2 : 0;
    }

    /**
     * PointFの配列にする
     *
     * @param quad 四角形
     *
     * @return 変換先配列
     */
    @NonNull
    public static PointF[] toPointArray(
            @Nullable final Quadrilateral quad) {
        // A null quad gives an array of four null entries, not null itself.
        final PointF[] points = new PointF[4];

        if (quad != null) {
            for (int index = 0; index < 4; index++) {
                points[index] = quad.getPoint(index);
            }
        }

        return points;
    }

    /**
     * ウェイトViewの切替
     * @param visibility 可視状態
     */
    public final void setWaitVisibility(
            final int visibility) {
        // With no wait layout, busy is not changed, so the wait view and the busy flag stay linked
        // only while the view exists.
        if (waitLayout == null) {
            // do nothing.
        } else {
            // VISIBLE sets busy; any other value, GONE or INVISIBLE, clears it.
            if (visibility == View.VISIBLE) {
                // ウェイトViewを表示
                busy = true;
            } else {
                busy = false;
            }

            // ウェイトViewの表示を切り替え
            waitLayout.setVisibility(visibility);
        }
    }

    /**
     * 画像を画面サイズに最適化(縮小)する
     * @param view
     *            対象Image
     * @param path
     *            画像ファイルのパス
     * @return 最適化された画像
     */
    public static Bitmap decodeScaledBitmap(
            final ImageView view, final String path) {
        // Returns null for a null path, a null view, a missing file, or an image whose bounds
        // decode to a size of zero or less.
        Bitmap decodeImage = null;

        if (path == null) {
            // デコードする画像が未指定
            // do nothing.
        } else {
            // ファイル存在チェック
            final File file = new File(path);

            // The target size is the view's shorter side, so on a 1080x1920 view reqSize starts at
            // 1080.
            if (view == null || !file.exists()) {
                // 出力先サイズ未指定
                // ファイル無し
                // do nothing.
            } else {
                // スクリーンの短い辺
                int reqSize = Math.min(view.getWidth(), view.getHeight());
                final BitmapFactory.Options op = new BitmapFactory.Options();

                op.inJustDecodeBounds = true;
                // 画像デコード
                CNMLUtil.decodeImage(path, op, false, null);

                // 読み込んだ画像のサイズ
                final int srcWidth = op.outWidth;
                final int srcHeight = op.outHeight;

                // The first decode reads only the bounds into op.outWidth and op.outHeight. The
                // same options object is then reused with inJustDecodeBounds set false and a
                // sample size, so the second decode reads the pixels.
                if (srcWidth <= 0 || srcHeight <= 0) {
                    // 不正な画像
                    // do nothing.
                } else {
                    // 画像サイズが画面サイズより小さい場合は、画面サイズはそのまま使う
                    if (srcWidth >= srcHeight) {
                        // A small image sets reqSize to its own longer side; for an 800x600 image
                        // on a 1080-wide view, reqSize becomes 800, so no downsampling is asked
                        // for.
                        if (srcWidth <= reqSize) {
                            reqSize = srcWidth;
                        }
                    } else {
                        if (srcHeight <= reqSize) {
                            reqSize = srcHeight;
                        }
                    }

                    // メモリ効率でビットマップを読み込む
                    op.inJustDecodeBounds = false;
                    // 画像サイズの計算
                    op.inSampleSize =
                            CNMLUtil.calcInSampleSize(srcWidth, srcHeight,
                                    reqSize, reqSize);
                    // 画像デコード
                    decodeImage = CNMLUtil.decodeImage(path, op, true, null);
                }
            }
        }

        return decodeImage;
    }

    /**
     * 画像回転を行います。
     *
     * @param bitmap 補正前の画像
     * @param imagePath 画像パス
     * @return 画像回転後のビットマップ
     */
    @Nullable
    public static Bitmap rotateBitmapByExif(
            @Nullable final Bitmap bitmap,
            @Nullable final String imagePath) {
        // Returns null when the path is null or the file is gone, rather than the unrotated
        // bitmap.
        if (imagePath == null) {
            return null;
        }

        // 変数宣言
        final Matrix matrix;

        // 変数定義
        final File imageFile = new File(imagePath);

        if (!imageFile.exists()) {
            // ファイルが存在しない
            return null;
        }

        // 元ビットマップサイズ取得
        final int orgWidth = bitmap.getWidth();
        final int orgHeight = bitmap.getHeight();
        // The EXIF orientation tag is turned into degrees; only the rotation is applied here.
        final int rotate = ExifHelper.getRotationDegrees(
                ExifHelper.getOrientation(imagePath));

        // 回転行列作成
        matrix = new Matrix();
        // The whole bitmap, from (0,0) to its full width and height, is passed with the rotation
        // matrix; a 90 or 270 degree turn swaps the output width and height.
        matrix.postRotate(rotate);

        // 回転ビットマップ作成
        return CNMLUtil.createAffineBitmap(bitmap,
                0,
                0,
                orgWidth,
                orgHeight,
                matrix,
                true,
                true);
    }

    /**
     * 選択された用紙サイズを記録する
     */
    public final void logPaperSize() {
        // Adds 1 to one counter per call and saves it at once; AB is stored under the A4 key and
        // LETTER under the LTR key.
        final PreferenceWriter writer = PreferenceWriter.getInstance();

        switch (aspectRatio) {
        case LETTER:
            writer.addCount("CaptureSizeLTR", 1);
            break;
        case AB:
            writer.addCount("CaptureSizeA4", 1);
            break;
        case AUTO:
            writer.addCount("CaptureSizeAuto", 1);
            break;
        default:
            break;
        }
        // 設定を保存
        writer.save();
    }

    /**
     * Exif向きに合わせて回転し、表示サイズに拡縮する
     *
     * @param bitmap 元画像
     * @param exifValue Exifの向き
     * @param maxWidth 表示幅
     * @param maxHeight 表示高さ
     * @return 変換後の画像
     */
    public static Bitmap scaleAndRotate(final Bitmap bitmap, final int exifValue, final int maxWidth, final int maxHeight) {
        // A bitmap with zero width or height is returned unchanged.
        if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            final int orgWidth = bitmap.getWidth();
            final int orgHeight = bitmap.getHeight();

            // 回転行列作成
            final Matrix matrix = ExifHelper.createOrientationMatrix(exifValue);
            // サイズ変換の行列を設定（回転行列の処理後なので90度、270度のサイズが問題となる
            // 表示領域が最小となるように設定する)
            if ((maxWidth > 0 && bitmap.getWidth() != maxWidth)
                    || (maxHeight > 0 && bitmap.getHeight() != maxHeight)
                    || (exifValue >= 2
                    && exifValue <= 8)) {
                // scaleBitmap
                final float scaleX = (float) maxWidth / bitmap.getWidth();
                // The scale is computed from the unrotated size but applied after the rotation.
                // For a 2000x1500 bitmap fitted to 1000x1000, the scales are 0.5 and 0.667, so 0.5
                // is used, giving 1000x750 before rotation is taken into account.
                final float scaleY = (float) maxHeight / bitmap.getHeight();
                // Taking the smaller scale keeps the aspect ratio and fits both sides inside the
                // display area.
                final float scale = Math.min(scaleX, scaleY);
                // postScale applies the scale after the orientation matrix; any EXIF value from 2
                // to 8 forces this step even when the sizes already match.
                matrix.postScale(scale, scale);

            }
            // 防御的プログラミング
            if (!matrix.isIdentity()) {
                // A new bitmap is made only when the matrix changes something; an identity matrix
                // returns the input bitmap as is.
                return CNMLUtil.createAffineBitmap(bitmap, 0, 0, orgWidth,
                        orgHeight, matrix, true, true);
            }
        }

        return bitmap;
    }

    /**
     * 排他のために解放する
     *
     * @param object フラグメント
     * @param busy busy値
     * @return busy値
     */
    public static boolean setDialogBusy(
            final CNDECaptureTrapezeoidReviseFragment object,
            final boolean busy) {
        // Sets the inherited busy flag directly, without touching the wait view, and returns the
        // value it was given.
        object.busy = busy;

        return busy;
    }

    /**
     * ウェイトViewの切替を呼び出す
     *
     * @param fragment フラグメント
     * @param visibility 可視状態
     */
    public static void setWaitVisibilityOf(
            final CNDECaptureTrapezeoidReviseFragment fragment,
            final int visibility) {
        // A static path into setWaitVisibility, which also updates busy.
        fragment.setWaitVisibility(visibility);
    }

    /**
     * 操作ボタンの有効状態を切り替える
     *
     * @param fragment フラグメント
     * @param enabled 有効にするか
     */
    public static void setButtonsEnabled(
            final CNDECaptureTrapezeoidReviseFragment fragment,
            final boolean enabled) {
        // The enabled state changes only when all four controls are bound; otherwise none of them
        // change.
        final ImageView areaSelect = fragment.areaSelectImage;

        if (areaSelect != null
                && fragment.reselectImage != null
                && fragment.aspectText != null
                && fragment.nextText != null) {
            areaSelect.setEnabled(enabled);
            fragment.reselectImage.setEnabled(enabled);
            fragment.aspectText.setEnabled(enabled);
            fragment.nextText.setEnabled(enabled);
        }
    }

    /**
     * リスナーのクローズ動作クラス
     */
    public class ErrorDialogListener extends BaseDialogListener
            implements CNDEAlertDialog.AlertDialogListener {

        /**
         * クローズ時処理
         *
         * @param tag タグ
         * @param type ID
         */
        @Override
        public void onClosed(final String tag, final int type) {
            // Both error tags send the user to the same top screen.
            final ScreenNavigator.CaptureEvent nextEvent;

            // イベント判定
            nextEvent = ScreenNavigator.CaptureEvent.TOP001_TOP;
            // A null tag clears busy and returns before any tag comparison, which avoids calling
            // equals on null.
            if (tag == null) {
                setDialogBusy(CNDECaptureTrapezeoidReviseFragment.this, false);
                return;
            }
            // For the memory error, the app moves to the top screen only when callback is present;
            // busy is cleared afterwards in either case.
            if (tag
                    .equals("CAPTURE_MEMORY_ERROR_TAG")) {
                if (getPresenterForError(
                        CNDECaptureTrapezeoidReviseFragment.this) != null) {
                    // ＯＫの場合ＴＯＰへ
                    callback.transition(nextEvent);
                }
            } else if (tag
                    .equals(
                            "CAPTURE_DETECT_QUAD_AND_LINES_ERROR_TAG")) {
                // The detection error is handled the same way as the memory error; no call in this
                // class shows a dialog with this tag.
                if (getPresenterForDetect(
                        CNDECaptureTrapezeoidReviseFragment.this) != null) {
                    // ＯＫの場合ＴＯＰへ
                    callback.transition(nextEvent);
                }
            } else {
                // nothing.
            }

            // 排他をクリアする
            clearDialogBusy(CNDECaptureTrapezeoidReviseFragment.this, false);
        }

        /**
         * ダイアログ表示後のリスナー
         *
         * @param tag タグ
         * @param alertDialog ダイアログ
         */
        @Override
        public void onShown(final String tag, final AlertDialog alertDialog) {
            // なし
        }
    }

    /**
     * 用紙サイズリスト選択時クローズ
     */
    public class AspectListListener extends BaseDialogListener
        implements CNDEListDialog.ListDialogListener {

        /**
         * クローズ時処理
         * @param tag タグ
         * @param exitStatus 終了ステータス
         * @param type ID
         */
        @Override
        public void onListClosed(final String tag,
                final int exitStatus, final int type) {
            // キャンセル以外
            if (exitStatus != 2) {
                // 用紙サイズ取得
                switch (getAspectLabelIdOf(
                            CNDECaptureTrapezeoidReviseFragment.this, type)) {
                // type is the chosen row index, turned into a label id through aspectOptions; for
                // example, row 1 gives the A4 string and so AB. Exit status 2 is skipped, so the
                // ratio and label stay unchanged.
                case R.string.gl_AspectSetting_A4:
                    aspectRatio = AspectRatio.AB;
                    break;
                case R.string.gl_AspectSetting_LTR:
                    aspectRatio = AspectRatio.LETTER;
                    break;
                case R.string.gl_AspectSetting_Auto:
                    aspectRatio = AspectRatio.AUTO;
                    break;
                default:
                    break;
                }

                // 用紙サイズ設定
                if (aspectText != null) {
                    // The label comes from the row index directly, matching the ratio just set
                    // because both read the same aspectOptions entry.
                    aspectText.setText(AppContext.context.getString(
                        CNDECaptureTrapezeoidReviseFragment.this.getAspectLabelId(type)));
                }
            }

            // 処理終了
            clearListBusy(CNDECaptureTrapezeoidReviseFragment.this, false);
        }

        /**
         * ダイアログ表示後のリスナー
         *
         * @param tag タグ
         * @param alertDialog ダイアログ
         */
        @Override
        public void onShown(final String tag, final AlertDialog alertDialog) {
            // なし
        }
    }

    /**
     * 排他のために解放する
     *
     * @param dialog ダイアログ
     * @param value busy値
     * @return busy値
     */
    public static boolean clearDialogBusy(
            final CNDECaptureTrapezeoidReviseFragment dialog,
            final boolean value) {
        // Same effect as setDialogBusy; the error listener calls it to release busy after the
        // dialog closes.
        dialog.busy = value;

        return value;
    }

    /**
     * 排他のために解放する
     *
     * @param object リスト
     * @param busy busy値
     * @return busy値
     */
    public static boolean clearListBusy(
            final CNDECaptureTrapezeoidReviseFragment object,
            final boolean busy) {
        // Called by AspectListListener on every close, including cancel, to release the busy flag
        // set in onClick.
        object.busy = busy;

        return busy;
    }

    /**
     * エラーダイアログを表示する
     *
     * @param tag タグ
     * @param stringId エラーメッセージID
     */
    public final void showErrorDialog(
            final String tag,
            final int stringId) {
        // At most one dialog per tag is shown; its listener clears busy when it closes.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            CNDEAlertDialog
                .newInstance(new ErrorDialogListener(), stringId, R.string.gl_Ok, 0, true)
                .show(getFragmentManager(), tag);
        } else {
            // When a dialog with this tag already exists, no new one is shown, so busy is cleared
            // here instead.
            busy = false;
        }
    }

    /**
     * 図形リストを複製する
     *
     * @param aList 複製元リスト
     * @return 複製したリスト
     */
    public static List<DetectedLine> copyFigureList(
            final List<DetectedLine> aList) {
        // Always returns a new list: empty for null input, and otherwise one new DetectedLine per
        // non-null entry, in the same order.
        final List<DetectedLine> resultList = new ArrayList<>();

        if (aList == null) {
            // 引数異常
            // when $aList is null.
            // Nothing to do.
        } else {
            int i;

            for (i = 0; i < aList.size(); i = i + 1) {
                // 図形複製
                final DetectedLine line = aList.get(i);
                // Null entries are skipped, so the result can be shorter than the input.
                if (line == null) {
                    // 異常
                    // when $line is null.
                    // Nothing to do.
                } else {
                    // 複製
                    resultList.add(
                            new DetectedLine(line));
                }
            }
        }

        return resultList;
    }

    /**
     * 用紙サイズ列挙子に対する用紙サイズIDを返す
     *
     * @param reference 参照
     * @param index 用紙サイズ列挙子の序数
     * @return リストID
     */
    public static int getAspectLabelIdOf(
            final CNDECaptureTrapezeoidReviseFragment reference,
            final int index) {
        // Uses the given instance's aspectOptions, so the result depends on that list having been
        // filled in onCreateView.
        return reference.getAspectLabelId(index);
    }

    /**
     * メモリエラー発生時呼び出すメソッド
     *
     * @return callback
     */
    public static CapturePresenter getPresenterForError(
            final CNDECaptureTrapezeoidReviseFragment param) {
        // Returns the inherited callback, which may be null; ErrorDialogListener checks for null
        // before it transitions.
        return param.callback;
    }

    /**
     * 継承クラスのcallback呼び出し
     *
     * @return callback
     */
    public static CapturePresenter getPresenterForDetect(
            final CNDECaptureTrapezeoidReviseFragment param) {
        // Same as getPresenterForError; the listener uses it for the detection-error tag.
        return param.callback;
    }

    /**
     * 継承クラスのlogPaperSize呼び出し
     *
     * @param param
     *            CNDECaptureTrapezeoidReviseFragment
     */
    public static void logPaperSizeOf(
            final CNDECaptureTrapezeoidReviseFragment param) {
        // Counts and saves the given instance's aspectRatio, as logPaperSize does.
        param.logPaperSize();
    }
}
