/*
 * Drives a perspective-correction screen: it decodes a captured image, turns it upright from its
 * EXIF orientation, asks CNMLGSTCorrectionService to detect a quadrangle and line candidates, and
 * shows them on a CNMLGSTFigureView where the user can adjust the frame or switch to a whole-image
 * frame. The service reports back through the two GST receiver callbacks, and their UI work is
 * posted to the main looper. On next, the image is either passed on as it is or sent for
 * perspective correction, and the result is stored with the detection data as a PageData in
 * ViewUtil.trapezoidReviseState before the settings screen is shown. The same static PageData is
 * read back when the fragment is created without arguments, so the detection data survives the
 * round trip. A wait layout and mClickedFlg block input while work is pending, and the service is
 * initialised in onCreateView and terminated in beforeSwitchFragment.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrovex.oip.android.cms.capture.CNMLGSTFigureView;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import app.printer.ui.CopyHelpDialog;

import util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import j8.AppContextHolder;

import jp.co.fenrovex.android.cnml.common.CNMLACmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.gst.CNMLGSTCorrectionService;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTLine;
import jp.co.fenrovex.android.cnml.gst.tool.CNMLGSTQuadrangle;
import jp.co.fenrovex.android.cnml.gst.type.CNMLGSTPaperType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import app.analytics.AnalyticsLogger;

import l7.ScreenRouter;

import n7.DialogShower;

import app.capture.ReviseBundle;
import app.capture.CaptureMenuProvider;
import app.capture.PageData;

import analytics.Analytics;
import app.printer.notify.PrinterSettings;

/**
 * 透視補正画面のFragmentクラス.
 * 
 * 画面からの指示を受け、独自に透視補正処理を指示する
 */
public class CEDECaptureTrapezoidReviseFragment extends CNDEBaseFragment implements View.OnClickListener, CNMLGSTCorrectionService.CorrectionDetectQuadAndLinesReceiverInterface, CNMLGSTCorrectionService.CorrectPerspectiveReceiverInterface, CNMLGSTFigureView.FigureListener {

    //==========================================================================================================================================================================================
    // クラス共通定数

    public static final int DEFAULT_INDEX = 0;

    //==========================================================================================================================================================================================
    // インスタンス変数(画面部品)

    /**
     * プレビューImageView.
     */
    public ImageView previewImage;

    /**
     * 範囲指定ボタン.
     */
    public ImageView areaSelectButton;

    /**
     * 再選択ボタン.
     */
    public ImageView reselectButton;

    /**
     * 用紙サイズ選択ボタン.
     */
    public TextView aspectText;

    /**
     * 次へボタン.
     */
    public TextView nextText;

    /**
     * 画面操作禁止用View(処理中の画面).
     */
    public LinearLayout waitLayout;

    /**
     * 用紙サイズ選択ボタンラベル.
     */
    public final ArrayList<Integer> aspectLabels = new ArrayList<>();

    //==========================================================================================================================================================================================
    // インスタンス変数(入力系)

    /**
     * 画像ファイルパス.
     */
    public String imagePath = null;

    /**
     * 撮影データファイルパス.
     */
    public String dataPath = null;

    //==========================================================================================================================================================================================
    // インスタンス変数(遷移時に引き継ぐ設定値)

    /**
     * 動作モード.
     */
    public int mode = 1;

    /**
     * 画像幅.
     */
    public int imageWidth;

    /**
     * 画像高さ.
     */
    public int imageHeight;

    /**
     * 変形の四角形座標の配列.
     */
    public PointF[] corners;

    /**
     * 検出された線のリスト.
     */
    public List<CNMLGSTLine> detectedLines;

    /**
     * 検出された線のリスト(2つ目).
     */
    public List<CNMLGSTLine> detectedLines1;

    /**
     * 検出された線のリスト(3つ目).
     */
    public List<CNMLGSTLine> detectedLines2;

    /**
     * 検出された線のリスト(4つ目).
     */
    public List<CNMLGSTLine> detectedLines3;

    /**
     * 用紙種別.
     */
    public CNMLGSTPaperType paperType = CNMLGSTPaperType.AUTO;

    //==========================================================================================================================================================================================
    // インスタンス変数

    /**
     * 四角形範囲指定のFigureView.
     */
    public CNMLGSTFigureView figureView = null;

    /**
     * ハンドラ(main).
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    //==========================================================================================================================================================================================
    // Public Method

    @Override
    public boolean beforeSwitchFragment() {
        // Terminating the service here pairs with the initialize call and receiver registration in
        // onCreateView; this method returns true unconditionally after calling the base
        // implementation.
        super.beforeSwitchFragment();
        // GSTを終了する。
        CNMLGSTCorrectionService.terminate();
        return true;
    }

    //==========================================================================================================================================================================================
    // コールバック（GST)

    @Override
    public void gstCorrectPerspectiveFinishNotify(
            final CNMLGSTCorrectionService      service,
            final String                        jobId,
            final int                           gstStatus,
            final Bitmap                        bitmap) {
        // A nonzero status or a missing bitmap counts as failure; the wait layout is hidden, which
        // also clears mClickedFlg, and the job error dialog is shown, both on the main looper.
        if (gstStatus != 0 || bitmap == null) {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            settingViewWait(View.INVISIBLE);
                            showErrorDialog("CAPTURE_JOB_ERROR_TAG", R.string.ms_Failed);
                        }
                    }
            );
        } else {
            // JPEGとして書き出し
            String dirPath = CNMLPathUtil.getPath(8) + File.separator + "CAPTURE" + CNMLUtil.dateString();
            // The JPEG goes into a CAPTURE directory named with CNMLUtil.dateString() under the
            // base path, which is created first so the stream can open; createEmptyFilePath
            // supplies the file path, and a null result skips writing entirely.
            CNMLPathUtil.makeDirs(dirPath);
            String base = CNMLFileUtil.createEmptyFilePath(dirPath + File.separator + "CAPTURE.dat");

            // imgRet becomes true only when compress returned true and the stream then flushed and
            // closed without an exception; any exception while opening or compressing leaves it
            // false.
            boolean imgRet = false;
            Bitmap bmp = null;
            if (base != null) {
                boolean compressed = false;
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(base);
                    // Quality 100 is the highest JPEG quality setting; compress returns false when
                    // encoding does not succeed.
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                } finally {
                    // Flushing and closing happen in finally so the file handle is released even
                    // when compress throws.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                            // 書き出しが最後まで成功した場合のみ結果を採用する
                            imgRet = compressed;
                        } catch (IOException ce) {
                            CNMLACmnLog.out(ce);
                        }
                    }
                }
            }
            // On any write failure base is cleared so no decode is attempted and the error dialog
            // is posted; the code still reaches bitmap.recycle, and the transition check is
            // skipped because bmp stays null.
            if (!imgRet) {
                base = null;
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                settingViewWait(View.INVISIBLE);
                                showErrorDialog("CAPTURE_JOB_ERROR_TAG", R.string.ms_Failed);
                            }
                        });
            }

            // The written JPEG is decoded back to become the page image; an OutOfMemoryError is
            // caught and reported, leaving bmp null so no screen change happens.
            if (base != null) {
                try {
                    bmp = CNMLUtil.decodeImage(base, null, true, null);
                } catch (OutOfMemoryError oome) {
                    CNMLACmnLog.out(oome);
                    showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.ms_FailMemoryAllocate);
                }
            }
            // The bitmap handed over by the service is recycled once its pixels are on disk or
            // writing has failed, so it must not be touched after this line.
            bitmap.recycle();
            // 補正した結果で編集画面に遷移する
            if (figureView != null && bmp != null) {
                // PageData carries the corners and line lists as they came from detection together
                // with the user's current figure corners, so the next screen and a later return
                // here can rebuild the same state.
                final PageData state = new PageData(
                        imagePath,
                        bmp,
                        paperType,
                        mode,
                        imageWidth,
                        imageHeight,
                        corners,
                        detectedLines,
                        detectedLines1,
                        detectedLines2,
                        detectedLines3,
                        quadrangleToCorners(figureView.getFigure()),
                        dataPath);

                // The capture size is recorded, the static hand-off is set and the screen is
                // switched on the main looper, in that order, so the next screen finds the state
                // already in place.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                recordCaptureSize();
                                ViewUtil.trapezoidReviseState = state;
                                switchFragment(ScreenRouter.ScreenType.SET_CAPTURE_REVISE_SETTING);
                            }
                        });
            }
        }
    }

    /**
     * On status 0 this stores the image size, the detected quadrangle corners and copies of the
     * four line lists, then loads the figure view; the figure view gets the service's own list
     * objects while the fields keep separate copies.
     */
    @Override
    public void gstCorrectionDetectQuadAndLinesFinishNotify(
            final CNMLGSTCorrectionService      service,
            final String                        jobId,
            final int                           status,
            final int                           imageWidth,
            final int                           imageHeight,
            final CNMLGSTQuadrangle             quadrangle,
            final List<CNMLGSTLine>             lines,
            final List<CNMLGSTLine>             lines1,
            final List<CNMLGSTLine>             lines2,
            final List<CNMLGSTLine>             lines3) {
        if (status == 0) {
            if (figureView != null) {
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;
                // corners keeps the detected quadrangle so that setMode(1) can restore it after
                // the user has switched to the whole-image frame.
                corners = quadrangleToCorners(quadrangle);
                detectedLines = copyLines(lines);
                detectedLines1 = copyLines(lines1);
                detectedLines2 = copyLines(lines2);
                detectedLines3 = copyLines(lines3);
                figureView.setFigure(
                        imageWidth,
                        imageHeight,
                        quadrangle,
                        lines,
                        lines1,
                        lines2,
                        lines3);
            }
            // The redraw and hiding of the wait layout are posted to the main looper; hiding it
            // ends the wait started in onCreateView and re-enables clicks.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (figureView != null) {
                                figureView.invalidate();
                            }
                            settingViewWait(View.INVISIBLE);
                        }
                    });
            // ヘルプ未表示の場合はヘルプを表示する
            final FragmentActivity activity = getActivity();
            // The help dialog is shown only while the KEY_HAS_SHOWN flag in the
            // trapezoid.revise.help preferences is false; this code only reads that flag.
            if (activity != null && !activity.getSharedPreferences("trapezoid.revise.help", 0).getBoolean("KEY_HAS_SHOWN", false)) {
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                CopyHelpDialog.show(activity);
                            }
                        });
            }
        } else {
            // A failed detection uses the detection error tag, which AlertResultHandler maps to a
            // switch to the top screen once the dialog is dismissed.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            settingViewWait(View.INVISIBLE);
                            showErrorDialog("CAPTURE_DETECT_QUAD_AND_LINES_ERROR_TAG", R.string.ms_Failed);
                        }
                    });
        }
    }

    //==========================================================================================================================================================================================
    // ライフサイクル

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With arguments, the fragment is entered from capture and takes only the image and output
        // paths from the ReviseBundle; without arguments, it restores the paper type, mode, size,
        // paths and line lists from the static PageData.
        Bundle bundle = getArguments();

        // 遷移の種類を判定する
        if (bundle != null) {
            ReviseBundle bundleData = bundle.getParcelable("CEDECaptureToCaptureTrapezoidReviseBundle");
            if (bundleData != null) {
                imagePath = bundleData.imagePath;
                dataPath = bundleData.outputPath;
            }
        } else {
            PageData state = ViewUtil.trapezoidReviseState;
            if (state != null) {
                // fragment遷移前の情報を引継ぐ
                paperType = state.paperType;
                mode = state.mode;
                imagePath = state.name;
                imageWidth = state.width;
                imageHeight = state.height;
                // The four line lists are mapped back in the same order in which they were passed
                // into PageData, so each list returns to the same field.
                detectedLines = state.horizontalLines;
                detectedLines1 = state.verticalLines;
                detectedLines2 = state.candidates;
                detectedLines3 = state.extraPoints;
                dataPath = state.sourcePath;

                // ボタン文言を引継いだ用紙サイズに応じて更新
                if (aspectText != null) {
                    int labelId = getAspectLabel(paperTypeToIndex(paperType));
                    aspectText.setText(AppContextHolder.context.getString(labelId));
                    updateAspectLabel(labelId);
                }
            }
        }

        // 範囲自動判定実行
        Bitmap primBmp = null;
        // The full-size image is decoded and rotated upright for detection, while the preview gets
        // its own smaller decode inside the pre-draw listener.
        if (imagePath != null) {
            try {
                Bitmap decodeBmp = CNMLUtil.decodeImage(imagePath, null, true, null);
                if (decodeBmp != null) {
                    primBmp = rotateByExif(decodeBmp, imagePath);
                }
            } catch (OutOfMemoryError oome) {
                CNMLACmnLog.out(oome);
                showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.ms_FailMemoryAllocate);
            }
        }

        // プレビュー画像を重ねて表示
        if (previewImage != null && primBmp != null) {
            // The preview is decoded only once the view has a measured size, because that size
            // sets both the sample size and the target scale; the listener stays registered until
            // a bitmap is set, and returning true never cancels a draw.
            previewImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (previewImage != null && imagePath != null && previewImage.getWidth() > 0 && previewImage.getHeight() > 0) {
                                Bitmap rotatedBmp = null;
                                try {
                                    Bitmap previewPrimBmp = decodeScaledBitmap(previewImage, imagePath);
                                    if (previewPrimBmp != null) {
                                        rotatedBmp = rotateAndScaleBitmap(previewPrimBmp, CNMLACmnUtil.getExifOrientation(imagePath), previewImage.getWidth(), previewImage.getHeight());
                                    }
                                } catch (OutOfMemoryError oome) {
                                    CNMLACmnLog.out(oome);
                                    showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.ms_FailMemoryAllocate);
                                } catch (IllegalArgumentException iae) {
                                    CNMLACmnLog.out(iae);
                                }
                                if (rotatedBmp != null) {
                                    previewImage.setImageBitmap(rotatedBmp);
                                    previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                            }
                            return true;
                        }
                    });
            // imageWidth and imageHeight hold the rotated full-size dimensions, the coordinate
            // space shared by detection, the figure view and the whole-image frame built in
            // setMode(2).
            imageWidth = primBmp.getWidth();
            imageHeight = primBmp.getHeight();
            // Auto-detect mode is selected before detection starts; the detected figure itself
            // arrives later through gstCorrectionDetectQuadAndLinesFinishNotify.
            setMode(1);
            CNMLGSTCorrectionService.detectQuadAndLines(primBmp);
        }
    }

    @Override
    public boolean onBackKey() {
        // While the wait layout is shown or a click is being handled, the back key is consumed and
        // does nothing.
        if (mClickedFlg) {
            return true;
        }

        // 画面遷移に利用するBundleを変数宣言
        ReviseBundle targetBundle;

        // When arguments are present they are forwarded unchanged; otherwise a new ReviseBundle is
        // built from the current paths so the camera screen still receives the image and output
        // path.
        ReviseBundle sentBundle = new ReviseBundle(imagePath, dataPath);
        Bundle bundle = getArguments();

        // 遷移の種類を判定する
        if (bundle != null) {
            // 引数のBundle内容をそのまま渡す
            targetBundle = bundle.getParcelable("CEDECaptureToCaptureTrapezoidReviseBundle");
        } else {
            targetBundle = sentBundle;
        }

        // カメラアプリへ画面遷移
        switchFragment(
                ScreenRouter.ScreenType.CAMERA_APP,
                "CEDECaptureToCaptureTrapezoidReviseBundle",
                targetBundle);

        return true;
    }

    @Override
    public void onClick(final View v) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick");

        if (null == v) {
            return;
        }
        if (mClickedFlg) {
            // クリック連打無視
            return;
        }
        // A tap is ignored while a tracker in the figure view is being moved; the code treats -1
        // as no active tracker.
        if (figureView != null && figureView.getMovingTracker() != -1) {
            return;
        }
        // mClickedFlg is set before dispatch and reset by each branch that finishes at once; the
        // aspect branch keeps it until the dialog closes, and the next branch leaves it to
        // settingViewWait and the result callbacks.
        mClickedFlg = true;

        if (v.getId() == R.id.set_trapezoid_revise_img_area_select) {
            // Switches the figure to the whole-image frame; setMode also swaps which of the two
            // range buttons is visible.
            setMode(2);
            mClickedFlg = false;

        } else if (v.getId() == R.id.set_trapezoid_revise_img_reselect) {
            // Returns to the detected quadrangle; the figure is reset only if detection has
            // already stored corners.
            setMode(1);
            mClickedFlg = false;

        } else if (v.getId() == R.id.set_trapezoid_revise_img_aspect) {
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            // The tag check stops a second aspect dialog from opening; if one is already shown,
            // the click flag is released so the screen does not stay blocked.
            if (fm != null && fm.findFragmentByTag("CAPTURE_ASPECT_SETTING_TAG") == null) {
                // GA情報送信
                Analytics.trackScreen("SmartphoneCopySelectAspectRatio");
                // ログ送信
                AnalyticsLogger.logScreenView("SmartphoneCopySelectAspectRatio");
                // 用紙サイズ設定画面遷移
                AspectListHandler listener = new AspectListHandler();
                String[] displayNames;
                if (aspectLabels != null) {
                    ArrayList<String> func = new ArrayList<>();
                    // Labels become display strings in list order, so positions 0, 1 and 2 match
                    // paperTypeToIndex for AUTO, A4 and LETTER.
                    for (Integer labelId : aspectLabels) {
                        func.add(AppContextHolder.context.getString(labelId));
                    }
                    displayNames = func.toArray(new String[func.size()]);
                } else {
                    displayNames = null;
                }
                // The index of the current paper type is passed as the initially checked row of
                // the single-choice list.
                CNDEListDialog dialog = CNDEListDialog.newInstance(listener, R.string.gl_AspectSetting, 0, R.string.gl_Cancel, displayNames, paperTypeToIndex(paperType), ListView.CHOICE_MODE_SINGLE);

                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "CAPTURE_ASPECT_SETTING_TAG");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // was saved, at the cost of not restoring it with that state.
                ft.commitAllowingStateLoss();
            } else {
                mClickedFlg = false;
            }

        } else if (v.getId() == R.id.set_trapezoid_revise_text_next) {
            // The wait layout stays visible and input blocked until a perspective result callback
            // hides it, or until no image or figure is there to correct.
            settingViewWait(View.VISIBLE);
            // 補正元の画像を読み込む
            Bitmap nextBmp = null;
            try {
                if (imagePath != null) {
                    // The source image is decoded again at full size and rotated upright rather
                    // than reusing the detection bitmap; a memory error leaves nextBmp null, and
                    // the wait layout is then hidden below.
                    Bitmap decodeBmp = CNMLUtil.decodeImage(imagePath, null, true, null);
                    if (decodeBmp != null) {
                        nextBmp = rotateByExif(decodeBmp, imagePath);
                    }
                }
            } catch (OutOfMemoryError oome) {
                CNMLACmnLog.out(oome);
                showErrorDialog("CAPTURE_MEMORY_ERROR_TAG", R.string.ms_FailMemoryAllocate);
            }

            // Correction needs both a decoded image and the figure view, and the figure must
            // exist; in every other case the wait layout is hidden right away.
            if (nextBmp != null && figureView != null) {
                CNMLGSTQuadrangle figure = figureView.getFigure();
                if (figure != null) {
                    boolean isWholeImage = false;
                    // Example: for a 3000x4000 image with the untouched whole-image frame, the
                    // corners (0,0), (3000,0), (3000,4000) and (0,4000) lie on the edges, no
                    // coordinate is strictly inside, so the image is passed on uncorrected;
                    // dragging one corner to (10,0) puts an x strictly inside and correction runs.
                    if (mode == 2) {
                        // 全範囲モードで、全ての角のx座標・y座標が共に画像の内側にない場合は補正不要とする
                        isWholeImage = true;
                        for (int i = 0; i < 4; i++) {
                            PointF corner = figure.getCorner(i);
                            if ((0.0f < corner.x && corner.x < imageWidth) || (0.0f < corner.y && corner.y < imageHeight)) {
                                isWholeImage = false;
                                break;
                            }
                        }
                    }
                    // The uncorrected path uses the full-size rotated image itself as the page
                    // bitmap and switches at once; otherwise correctPerspective starts and
                    // gstCorrectPerspectiveFinishNotify continues with the wait layout still
                    // shown.
                    if (isWholeImage) {
                        // 補正せずに遷移する
                        recordCaptureSize();
                        ViewUtil.trapezoidReviseState = new PageData(imagePath, nextBmp, paperType, mode, imageWidth, imageHeight, corners, detectedLines, detectedLines1, detectedLines2, detectedLines3, quadrangleToCorners(figureView.getFigure()), dataPath);
                        switchFragment(ScreenRouter.ScreenType.SET_CAPTURE_REVISE_SETTING);
                    } else {
                        // 補正をかけて遷移する
                        CNMLGSTCorrectionService.correctPerspective(nextBmp, figure, paperType);
                    }
                } else {
                    settingViewWait(View.INVISIBLE);
                }
            } else {
                settingViewWait(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater       inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout is inflated without being attached to the container; all the setup below is
        // skipped if inflation returns null.
        View view = inflater.inflate(
                R.layout.set_trapezoid_revise,
                container,
                false);

        CNMLACmnLog.outObjectInfo(2, this, "onCreateView", "called");

        if (view != null) {
            //透視補正開始
            CNMLGSTCorrectionService.initialize();
            CNMLGSTCorrectionService.setCorrectPerspectiveReceiver(this);
            CNMLGSTCorrectionService.setCorrectionDetectQuadAndLinesReceiver(this);

            //画面各部取得
            figureView = view.findViewById(R.id.tracker_view);
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            previewImage = view.findViewById(R.id.set_trapezoid_revise_img_preview);
            areaSelectButton = view.findViewById(R.id.set_trapezoid_revise_img_area_select);
            reselectButton = view.findViewById(R.id.set_trapezoid_revise_img_reselect);
            aspectText = view.findViewById(R.id.set_trapezoid_revise_img_aspect);
            nextText = view.findViewById(R.id.set_trapezoid_revise_text_next);
            waitLayout = view.findViewById(R.id.captureTrapezoid_include_wait);

            //画像指定
            ViewUtil.setImageResource(
                    areaSelectButton,
                    R.drawable.d_cap_trapezoid_perspectivecorrection_rangeselection_all);
            ViewUtil.setImageResource(
                    reselectButton,
                    R.drawable.d_cap_trapezoid_perspectivecorrection_rangeselection_fit);

            // Applies the current mode to the buttons; because mode is set before the views exist
            // in a restored state, it only takes visual effect from this point.
            setMode(mode);

            // 用紙サイズ選択ボタンラベル設定
            aspectLabels.clear();
            aspectLabels.add(R.string.gl_AspectSetting_Auto);
            aspectLabels.add(R.string.gl_AspectSetting_A4);
            aspectLabels.add(R.string.gl_AspectSetting_LTR);
            // Talkback対応
            String talkLabelSelect = AppContextHolder.context.getString(R.string.gl_sr_Selection);
            if (areaSelectButton != null) {
                ArrayList<String> contentDescs = new ArrayList<>();
                contentDescs.add(talkLabelSelect);
                contentDescs.add(AppContextHolder.context.getString(R.string.ms_sr_Selection_Auto));
                ViewUtil.setContentDescriptions(areaSelectButton, contentDescs);
            }
            if (reselectButton != null) {
                ArrayList<String> contentDescs = new ArrayList<>();
                contentDescs.add(talkLabelSelect);
                contentDescs.add(AppContextHolder.context.getString(R.string.ms_sr_Selection_All));
                ViewUtil.setContentDescriptions(reselectButton, contentDescs);
            }
            if (aspectText != null) {
                int aspectLabelId = getAspectLabel(paperTypeToIndex(paperType));
                aspectText.setText(AppContextHolder.context.getString(aspectLabelId));
                updateAspectLabel(aspectLabelId);
            }

            //イベントリスナ登録
            if (areaSelectButton != null) {
                areaSelectButton.setOnClickListener(this);
            }
            if (reselectButton != null) {
                reselectButton.setOnClickListener(this);
            }
            if (aspectText != null) {
                aspectText.setOnClickListener(this);
            }
            if (nextText != null) {
                nextText.setOnClickListener(this);
            }
            // The fragment becomes the figure view's listener so figure events reach it through
            // the FigureListener interface.
            if (figureView != null) {
                figureView.setReceiver(this);
            }

            //プレビュー画像の表示と自動検出処理はActivityCreate時に行う

            // GA情報送信
            Analytics.trackScreen("SmartphoneCopyPerspectiveCorrection");
            // ログ送信
            AnalyticsLogger.logScreenView("SmartphoneCopyPerspectiveCorrection");

            //Toolbar
            toolbar.addMenuProvider(new CaptureMenuProvider(this));
        }

        // The wait layout starts visible, which also sets mClickedFlg, and stays until a detection
        // callback or an error path hides it.
        settingViewWait(View.VISIBLE);

        return view;
    }

    @Override
    public void onDestroy() {
        // Images of the bound views are released and the references cleared so the fragment no
        // longer holds the view tree's bitmaps after destruction.
        super.onDestroy();
        CNMLACmnLog.outObjectInfo(2, this, "onDestroy", "called");

        // リソース解放
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
        if (areaSelectButton != null) {
            ViewUtil.releaseImage(areaSelectButton);
        }
        if (reselectButton != null) {
            ViewUtil.releaseImage(reselectButton);
        }
        if (waitLayout != null) {
            ViewUtil.releaseImage(waitLayout);
        }

        previewImage = null;
        areaSelectButton = null;
        reselectButton = null;
        waitLayout = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CNMLACmnLog.outObjectInfo(2, this, "onDestroyView", "called");
        // The figure view's global layout listener is removed and nulled so it does not stay
        // registered on the view tree after the view is destroyed.
        if (figureView != null && figureView.layoutListener != null) {
            figureView.getViewTreeObserver().removeOnGlobalLayoutListener(figureView.layoutListener);
            figureView.layoutListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //==========================================================================================================================================================================================
    // コールバック（用紙サイズダイアログ）

    /**
     * 用紙種別選択リスト表示ダイアログのリスナクラス.
     */
    public class AspectListHandler extends BaseDialogListener implements CNDEListDialog.ListDialogListener {

        /**
         * The A4 row, found at paperTypeToIndex(A4) among the list's child views, gets a spoken
         * description that differs from its visible text.
         */
        @Override
        public void onDialogShown(final String          tag,
                                  final AlertDialog     alertDialog) {
            ListView listView = alertDialog.getListView();
            if (listView != null) {
                View childView = listView.getChildAt(paperTypeToIndex(CNMLGSTPaperType.A4));
                if (childView != null) {
                    TextView textView = (TextView) childView;
                    // Talkback対応
                    textView.setContentDescription(getString(R.string.gl_sr_AspectSetting_A4));
                }
            }
        }

        @Override
        public void onDialogClosed(
                final String                    fragmentId,
                final int                       buttonType,
                final int                       selectedPosition) {
            // When buttonType is 2 the paper type and label stay unchanged; any other button
            // applies the selected position, so position 2 maps through getAspectLabel to the LTR
            // label and thus to LETTER.
            if (buttonType != 2) {
                if (getAspectLabel(selectedPosition) == R.string.gl_AspectSetting_Auto) {
                    paperType = CNMLGSTPaperType.AUTO;
                } else if (getAspectLabel(selectedPosition) == R.string.gl_AspectSetting_A4) {
                    paperType = CNMLGSTPaperType.A4;
                } else if (getAspectLabel(selectedPosition) == R.string.gl_AspectSetting_LTR) {
                    paperType = CNMLGSTPaperType.LETTER;
                }
                if (aspectText != null) {
                    int aspectLabelId = getAspectLabel(selectedPosition);
                    aspectText.setText(AppContextHolder.context.getString(aspectLabelId));
                    updateAspectLabel(aspectLabelId);
                }
            }
            // The click flag is released on every close, ending the block that was set when the
            // aspect button was tapped.
            mClickedFlg = false;
        }
    }

    //==========================================================================================================================================================================================
    // コールバック（エラーダイアログ）

    /**
     * エラーダイアログ表示.
     *
     * @param tag          ダイアログタグ
     * @param resId        表示メッセージのリソースID
     */
    public final void showErrorDialog(final String tag, int resId) {
        // A dialog is shown only if none with the same tag is already present; otherwise the click
        // flag is released so the screen stays usable.
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (fm != null && fm.findFragmentByTag(tag) == null) {
            AlertResultHandler listener = new AlertResultHandler();
            DialogShower.show(
                    fm,
                    CNDEAlertDialog.newInstanceById(
                            listener,
                            resId,
                            R.string.gl_Ok,
                            0,
                            true),
                    tag);
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * エラーダイアログのリスナクラス.
     */
    public class AlertResultHandler extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogDismissed(final String fragmentId, final int buttonType) {
            // The memory and detection error tags send the user to the top screen; any other tag,
            // such as the job error, only closes the dialog and leaves this screen active with
            // input re-enabled.
            ScreenRouter.ScreenType nextScreen = ScreenRouter.ScreenType.TOP001_TOP;
            if (fragmentId == null) {
                mClickedFlg = false;
            } else if (fragmentId.equals("CAPTURE_MEMORY_ERROR_TAG")) {
                switchFragment(nextScreen);
            } else if (fragmentId.equals("CAPTURE_DETECT_QUAD_AND_LINES_ERROR_TAG")) {
                switchFragment(nextScreen);
            }
            mClickedFlg = false;
        }

        @Override
        public void onDialogShown(final String fragmentId, final AlertDialog alertDialog) {
            // 何もしない
        }
    }

    //==========================================================================================================================================================================================
    // 内部処理（用紙サイズ処理）

    /**
     * 用紙種別と用紙種別リスト位置を変換する.
     *
     * (0)<br>
     * |←自動検出<br>
     * <br>
     * (1)<br>
     * |←A4<br>
     * <br>
     * (2)<br>
     * |←LTR<br>
     * <br>
     * @param paperType 用紙種別
     * @return index インデックス
     */
    public static int paperTypeToIndex(CNMLGSTPaperType paperType) {
        // Any type other than AUTO, A4 or LETTER, including null, maps to 0, the position of the
        // AUTO label.
        int index;
        if (paperType == CNMLGSTPaperType.AUTO) {
            index = 0;
        } else if (paperType == CNMLGSTPaperType.A4) {
            index = 1;
        } else if (paperType == CNMLGSTPaperType.LETTER) {
            index = 2;
        } else {
            index = 0;
        }
        return index;
    }

    /**
     * インデックスからラベルを取得する.
     *
     * (R.string.gl_AspectSetting_Auto)<br>
     * |←自動検出<br>
     * <br>
     * (R.string.gl_AspectSetting_A4)<br>
     * |←A4<br>
     * <br>
     * (R.string.gl_AspectSetting_LTR)<br>
     * |←LTR<br>
     * <br>
     *
     * @param index インデックス
     * @return ラベル
     */
    public final int getAspectLabel(int index) {
        // Returns the label stored at that dialog position, so it depends on the order set in
        // onCreateView; an index greater than the label count falls back to the Auto label.
        if (aspectLabels.size() >= index) {
            return aspectLabels.get(index);
        } else {
            return R.string.gl_AspectSetting_Auto;
        }
    }

    /**
     * キャプチャーサイズを記録する.
     */
    public final void recordCaptureSize() {
        // The chosen paper type is recorded as a named action, then initStorage is called on the
        // same settings object; a type outside the three records nothing but still reaches
        // initStorage.
        PrinterSettings instance = PrinterSettings.getInstance();
        if (paperType == CNMLGSTPaperType.AUTO) {
            instance.recordAction("CaptureSizeAuto");
        } else if (paperType == CNMLGSTPaperType.A4) {
            instance.recordAction("CaptureSizeA4");
        } else if (paperType == CNMLGSTPaperType.LETTER) {
            instance.recordAction("CaptureSizeLTR");
        }
        instance.initStorage();
    }

    /**
     * 用紙サイズ選択ボタン(aspectText)の読み上げテキストを更新する.
     *
     * @param labelId 用紙種別ラベルリソースID
     */
    public final void updateAspectLabel(final int labelId) {
        // The spoken description is the page-size prefix followed by the label text, except that
        // A4 uses its separate spoken string instead of the visible label.
        ArrayList<String> contentDescs = new ArrayList<>();
        contentDescs.add(AppContextHolder.context.getString(R.string.gl_sr_PageSize));
        if (labelId == R.string.gl_AspectSetting_A4) {
            contentDescs.add(AppContextHolder.context.getString(R.string.gl_sr_AspectSetting_A4));
        } else {
            contentDescs.add(AppContextHolder.context.getString(labelId));
        }
        ViewUtil.setContentDescriptions(aspectText, contentDescs);
    }

    //==========================================================================================================================================================================================
    // 内部処理（四角形描画モード処理）

    /**
     * 四角形描画モードを設定する。
     * 
     * @param tmpMode 四角形描画モード(1:自動検出範囲, 2:画像全体)
     */
    public final void setMode(@Nullable final int tmpMode) {
        // mode is stored before the null check so the value is kept even when the views are not
        // bound yet; mode 1 restores the stored detection quadrangle, mode 2 builds a frame on the
        // image edges, and other values change only the next button.
        mode = tmpMode;
        if (areaSelectButton == null || reselectButton == null || nextText == null) {
            return;
        }
        nextText.setEnabled(true);
        if (tmpMode == 1) {
            areaSelectButton.setVisibility(View.VISIBLE);
            reselectButton.setVisibility(View.INVISIBLE);
            
            if (figureView != null && corners != null) {
                CNMLGSTQuadrangle quadrangle = new CNMLGSTQuadrangle(corners);
                figureView.setFigure(
                        imageWidth,
                        imageHeight,
                        quadrangle,
                        detectedLines,
                        detectedLines1,
                        detectedLines2,
                        detectedLines3);
                figureView.invalidate();
            }
        } else if (tmpMode == 2) {
            areaSelectButton.setVisibility(View.INVISIBLE);
            reselectButton.setVisibility(View.VISIBLE);
    
            // Example: for a 3000x4000 image the corners run from the top left: (0,0), (3000,0),
            // (3000,4000), (0,4000); this is the frame that the next-button check treats as
            // needing no correction.
            PointF[] cornersAll = new PointF[4];
            cornersAll[0] = new PointF();
            cornersAll[0].x = 0;
            cornersAll[0].y = 0;
            cornersAll[1] = new PointF();
            cornersAll[1].x = imageWidth;
            cornersAll[1].y = 0;
            cornersAll[2] = new PointF();
            cornersAll[2].x = imageWidth;
            cornersAll[2].y = imageHeight;
            cornersAll[3] = new PointF();
            cornersAll[3].x = 0;
            cornersAll[3].y = imageHeight;
            
            if (figureView != null) {
                CNMLGSTQuadrangle quadrangle = new CNMLGSTQuadrangle(cornersAll);
                figureView.setFigure(
                        imageWidth,
                        imageHeight,
                        quadrangle,
                        detectedLines,
                        detectedLines1,
                        detectedLines2,
                        detectedLines3);
                figureView.invalidate();
            }
        }
    }

    //==========================================================================================================================================================================================
    // 内部処理（画面処理）

    /**
     * 透視補正処理中の画面表示(操作禁止)を行う.
     * 
     * @param tmpVisibility 表示設定
     */
    public final void settingViewWait(final int tmpVisibility) {
        // Visibility and mClickedFlg change together, but only when waitLayout is bound; VISIBLE
        // blocks clicks and any other value re-enables them.
        if (waitLayout != null) {
            if (tmpVisibility == View.VISIBLE) {
                mClickedFlg = true;
            } else {
                mClickedFlg = false;
            }
            waitLayout.setVisibility(tmpVisibility);
        }
    }

    /**
     * 操作ボタンの有効/無効を切り替える.
     *
     * @param fragment 対象の画面
     * @param enabled  有効にする場合true
     */
    public static void setButtonsEnabled(CEDECaptureTrapezoidReviseFragment fragment, boolean enabled) {
        // All four buttons change only when every one of them is bound; if any is null, none is
        // changed.
        ImageView areaSelectButton = fragment.areaSelectButton;
        if (areaSelectButton != null && fragment.reselectButton != null && fragment.aspectText != null && fragment.nextText != null) {
            areaSelectButton.setEnabled(enabled);
            fragment.reselectButton.setEnabled(enabled);
            fragment.aspectText.setEnabled(enabled);
            fragment.nextText.setEnabled(enabled);
        }
    }

    //==========================================================================================================================================================================================
    // Utility

    /**
     * 縮小Bitmapを生成する.
     * @param targetView 適用する画面部品
     * @param path 適用するファイルのパス
     */
    public static Bitmap decodeScaledBitmap(final ImageView targetView, final String path) {

        Bitmap primBmp = null;

        if (targetView != null && path != null) {

            File file = new File(path);
            if (file.exists()) {
                // Example: a 400x600 view gives 400; a 3000x4000 image keeps 400 and
                // calcInSampleSize picks a factor for a 400x400 target, while a 300x200 image
                // lowers the target to 300, its long side.
                int preLen = Math.min(targetView.getWidth(), targetView.getHeight());
                // 画像(JPEG)サイズを取得して、画像をロード
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this first decode only fills outWidth and outHeight
                // so the sample size can be chosen before loading pixels.
                CNMLUtil.decodeImage(path, opt, false, null);
                int srcW = opt.outWidth;
                int srcH = opt.outHeight;
                // A failed bounds decode leaves the width or height at zero or below, and null is
                // returned without a second decode.
                if (srcW > 0 && srcH > 0) {
                    // 長辺が表示領域より小さい場合は長辺に合わせる
                    if (srcW >= srcH) {
                        if (srcW <= preLen) {
                            preLen = srcW;
                        }
                    } else if (srcH <= preLen) {
                        preLen = srcH;
                    }
                    opt.inJustDecodeBounds = false;
                    opt.inSampleSize = CNMLUtil.calcInSampleSize(srcW, srcH, preLen, preLen);
                    primBmp = CNMLUtil.decodeImage(path, opt, true, null);
                }
            }
        }
        return primBmp;
    }

    /**
     * exifのOrientationタグから回転をかけたBitmapを取得する.
     * @param src 適用する画像
     * @param path 適用するファイルのパス
     * @return outBitmap 回転後の画像(ファイルが存在しない場合null)
     */
    @Nullable
    public static Bitmap rotateByExif(@Nullable final Bitmap src, @Nullable final String path) {

        // Returns null when the path is null or the file does not exist, even for a valid src;
        // otherwise the angle from parseOrientation is applied to the whole bitmap through
        // postRotate.
        Bitmap outBitmap = null;

        if (path != null) {
            File file = new File(path);
            if (file.exists()) {

                // 画像(bitmap)サイズを取得
                int w = src.getWidth();
                int h = src.getHeight();

                // EXIF取得
                int orientation = CNMLACmnUtil.getExifOrientation(path);
                int orientationInt = CNMLACmnUtil.parseOrientation(orientation);

                Matrix m = new Matrix();
                m.postRotate(orientationInt);
                outBitmap = CNMLUtil.createAffineBitmap(src, 0, 0, w, h, m, true, true);
            }
        }
        return outBitmap;
    }

    /**
     * exifのOrientationタグから回転をかけたBitmapを取得する.
     * @param src 適用する画像
     * @param exifOrientation ORIENTATION_UNDEFINED = 0 <br>
     *                         ORIENTATION_NORMAL = 1 <br>
     *                         ORIENTATION_FLIP_HORIZONTAL = 2<br>
     *                         ORIENTATION_ROTATE_180 = 3<br>
     *                         ORIENTATION_FLIP_VERTICAL = 4<br>
     *                         ORIENTATION_TRANSPOSE = 5<br>
     *                         ORIENTATION_ROTATE_90 = 6<br>
     *                         ORIENTATION_TRANSVERSE = 7<br>
     *                         ORIENTATION_ROTATE_270 = 8<br>
     * @param maxW 最大幅
     * @param maxH 最大高さ
     * @return rotBmp 変換後の画像
     */
    public static Bitmap rotateAndScaleBitmap(
            final Bitmap src,
            final int exifOrientation,
            final int maxW,
            final int maxH) {

        // Starts from the EXIF orientation matrix and adds one uniform scale that fits the bitmap
        // into maxW by maxH, keeping the aspect ratio. Example: a 1000x500 bitmap with a normal
        // orientation and an 800x800 limit gives scaleX 0.8, scaleY 1.6 and scale 0.8, so about
        // 800x400.
        Bitmap rotatedBmp = src;

        if (rotatedBmp.getWidth() > 0 && rotatedBmp.getHeight() > 0) {
            // 画像(bitmap)サイズを取得
            int w = rotatedBmp.getWidth();
            int h = rotatedBmp.getHeight();

            Matrix m = CNMLACmnUtil.exifOrientationToMatrix(exifOrientation);

            // 最大幅/最大高さと異なるかExifデータがある場合は拡大縮小する
            if ((maxW > 0 && rotatedBmp.getWidth() != maxW)
                    || (maxH > 0 && rotatedBmp.getHeight() != maxH)
                    || (exifOrientation >= ExifInterface.ORIENTATION_FLIP_HORIZONTAL
                    && exifOrientation <= ExifInterface.ORIENTATION_ROTATE_270)) {
                float scaleX = maxW / (float) rotatedBmp.getWidth();
                float scaleY = maxH / (float) rotatedBmp.getHeight();
                float scale  = Math.min(scaleX, scaleY);
                m.postScale(scale, scale);
            }

            // 実際に作って返す
            if (!m.isIdentity()) {
                // When the matrix stays identity the input bitmap itself is returned, so callers
                // cannot assume they get a new object.
                rotatedBmp = CNMLUtil.createAffineBitmap(rotatedBmp, 0, 0, w, h, m, true, true);
            }
        }
        return rotatedBmp;
    }

    /**
     * 線のリストをコピーする.
     * @param src 線のリスト元
     * @return copy コピー済リスト
     */
    public static List<CNMLGSTLine> copyLines(final List<CNMLGSTLine> src) {
        // Each non-null line is copied with the CNMLGSTLine copy constructor; null entries are
        // dropped, and a null source gives an empty list rather than null.
        List<CNMLGSTLine> copy = new ArrayList<>();
        if (src != null) {
            for (int i = 0; i < src.size(); i++) {
                CNMLGSTLine tmpLine = src.get(i);
                if (tmpLine != null) {
                    copy.add(new CNMLGSTLine(tmpLine));
                }
            }
        }
        return copy;
    }

    /**
     * 座標を四角形から取り出す。
     * @param quadrangle 四角形
     * @return corners 座標参照配列
     *                 WARNING:nullチェック不要
     */
    @NonNull
    public static PointF[] quadrangleToCorners(@Nullable final CNMLGSTQuadrangle quadrangle) {
        // Always returns a four-slot array; when quadrangle is null all four slots are null,
        // otherwise they hold whatever getCorner returns for indices 0 to 3.
        PointF[] corners = new PointF[4];
        if (quadrangle != null) {
            for (int i = 0; i < 4; i++) {
                corners[i] = quadrangle.getCorner(i);
            }
        }
        return corners;
    }
}
