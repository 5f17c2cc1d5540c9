/*
 * Shows the corrected capture in a preview, lets the user rotate it and switch between the two
 * auto-correction states, and on save turns the chosen bitmap into a one-page PDF that is handed
 * to LocalFileConverterActivity. onCreateView binds the views while the wait overlay holds busy.
 * onActivityCreated copies the received bitmap and scales it into the preview once the view has a
 * size. The save button opens a progress dialog whose SaveProgressListener starts a SaveTask, and
 * onSaveFinished, the SaveTask.SaveListener callback, opens a CNMLPDFCreator, adds one page sized
 * to A4 or Letter, closes it and dismisses the dialog; the listener's onClosed starts the
 * converter with pdfPath and paperSizeType. The fields busy, rotation, autoCorrectMode,
 * pdfCreator, pdfPath and paperSizeType are shared across these callbacks, and busy blocks clicks
 * and Back while work is pending.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.modules.common.library.base.util.ExifHelper;
import app.modules.common.library.base.util.StateFlags;
import app.modules.common.library.base.util.paper.AttributeReader;
import app.modules.common.library.base.util.task.TaskExecutor;
import app.modules.common.library.base.debug.log.Log;
import app.modules.common.library.base.file.FileItem;
import app.modules.common.library.base.storage.path.PdfPathHelper;
import app.modules.common.library.base.capture.TrapezeoidController;
import app.modules.common.library.base.capture.setting.AspectRatio;
import app.modules.common.library.base.pdf.info.DocumentInfo;
import app.modules.common.library.base.pdf.info.PageInfo;
import app.modules.common.print.main.common.analytics.PreferenceWriter;
import app.modules.common.print.main.common.analytics.UsageTracker;
import app.modules.common.print.main.common.params.MiscParams;
import app.modules.common.print.main.common.params.PrintParams;
import app.modules.common.scan.main.core.data.document.CaptureDocument;
import app.modules.common.scan.main.core.data.state.LaunchModeState;
import app.modules.common.scan.main.core.model.paper.PaperSize;
import dialoglistener.BaseDialogListener;
import app.modules.common.scan.main.core.ui.screen.ScreenNavigator;
import app.modules.common.scan.main.core.ui.screen.capture.CaptureReviseBundle;
import app.modules.common.scan.main.core.ui.screen.capture.task.SaveTask;
import app.modules.common.scan.main.core.ui.image.ViewImageHelper;
import app.modules.common.scan.main.core.context.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLLocale;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.util.pdf.CNMLPDFCreator;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLAddPDFPageOperation;
import jp.co.fenrovex.android.cnml.util.pdf.operation.CNMLBeginPDFDocumentOperation;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEAlertDialog;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDEProgressDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

import support.kit.util.common.CommonUtil;
import support.kit.collection.list.ListUtil;

/**
 * [修正]ボタンで開かれる修正画面を提供する UIフラグメントです。
 */
public class CNDECaptureReviseFragment extends CNDEBaseFragment
        implements View.OnClickListener, TrapezeoidController.Listener, SaveTask.SaveListener {

    /**
     * Back is consumed in every case: this returns true whether the screen is busy, whether it
     * navigates, or whether capturePresenter or reviseBundle is null. While busy is set, as
     * between a save press and the close of its dialog, nothing happens, so the screen cannot be
     * left mid-save.
     */
    @Override
    public boolean onBackKey() {
        if (busy) {
            return true;
        }
        if (capturePresenter != null) {
            if (reviseBundle != null) {
                // The bundle sent back copies the source image, aspect ratio, the four corner
                // coordinates and the image rotation from reviseBundle and adds sourcePath, with
                // null as the second argument. It is sent under the same argument key that
                // onActivityCreated reads its own bundle from.
                CaptureReviseBundle captureReviseBundle = new CaptureReviseBundle(
                        reviseBundle.originalImage, null, reviseBundle.aspectRatio,
                        reviseBundle.leftTopX, reviseBundle.leftTopY, reviseBundle.rightTopX,
                        reviseBundle.rightTopY, reviseBundle.leftBottomX, reviseBundle.leftBottomY,
                        reviseBundle.rightBottomX, reviseBundle.rightBottomY,
                        reviseBundle.imageRotation, sourcePath);
                capturePresenter.switchScreen(
                        ScreenNavigator.CaptureEvent.SET_CAPTURE_TRAPEZOID_REVISE_SETTING,
                        "CNDECaptureReviseToCaptureTrapezeoidReviseBundle",
                        captureReviseBundle);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // 列挙型定数
    // ------------------------------------------------------------------------

    /**
     * 自動補正の状態。(on/off)
     */
    public enum AutoCorrectMode {
        /**
         * ON is the starting mode, applied to the buttons by onCreateView; OFF is entered by
         * tapping the auto-on button, and tapping the auto-off button returns to ON.
         */
        ON,
        OFF
    }

    // ------------------------------------------------------------------------
    // 変数
    // ------------------------------------------------------------------------

    /**
     * タイトル領域のリニアレイアウト。
     */
    public LinearLayout titleLayout;

    /**
     * アイコンイメージ。
     */
    public ImageView titleImage;

    /**
     * タイトルテキスト。
     */
    public TextView titleText;

    /**
     * 自動調整ON時画像部分。
     */
    public ImageView brightnessOnPreview;

    /**
     * 自動調整OFF時画像部分。
     */
    public ImageView brightnessOffPreview;

    /**
     * 回転ボタン。
     */
    public ImageView rotateButton;

    /**
     * 自動調整ONボタン。
     */
    public ImageView autoOnButton;

    /**
     * 自動調整OFFボタン。
     */
    public ImageView autoOffButton;

    /**
     * 保存ボタン。
     */
    public TextView saveButton;

    /**
     * 自動調整ON画像のビットマップ。
     */
    public Bitmap autoOnBitmap;

    /**
     * 自動調整OFF画像のビットマップ。
     */
    public Bitmap autoOffBitmap;

    /**
     * プレビュービットマップの回転方向。
     */
    public int rotation = 1;

    /**
     * 自動調整状態。
     */
    public AutoCorrectMode autoCorrectMode = AutoCorrectMode.ON;

    /**
     * ウエイト。
     */
    public LinearLayout waitLayout;

    /**
     * プログレス。
     */
    public CNDEProgressDialog progressDialog = null;

    /**
     * 前画面から受け取るパラメータ用。
     */
    public CaptureReviseBundle reviseBundle = null;

    /**
     * PdfCreatorインスタンス。
     */
    public CNMLPDFCreator pdfCreator = null;

    /**
     * 画像ソースパス。
     */
    public String sourcePath = null;

    /**
     * PDFパス。
     */
     public String pdfPath = null;

    /**
     * 用紙サイズ。
     */
    public int paperSizeType = 1;

    // ------------------------------------------------------------------------
    // ライフサイクルイベント
    // ------------------------------------------------------------------------

    /**
     * 修正画面のレイアウトを生成します。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves adding the view to the fragment manager; all
        // setup below runs only when inflation returned a view.
        View layout = inflater.inflate(R.layout.set_capture_revise, container, false);
        if (layout != null) {
            // The shared controller is reset and this fragment becomes its static listener.
            // onDestroy clears that listener only when it still points here, so a screen that has
            // since taken it over keeps it.
            TrapezeoidController.init();
            TrapezeoidController.listener = this;

            // Any of these lookups returns null when the layout lacks the id, which is why each
            // later use of these views is null-checked.
            titleLayout = (LinearLayout) layout.findViewById(R.id.set_revise_linear_title);
            titleImage = (ImageView) layout.findViewById(R.id.set_revise_img_title);
            titleText = (TextView) layout.findViewById(R.id.set_revise_text_title);
            brightnessOnPreview = (ImageView) layout
                    .findViewById(R.id.set_revise_img_brightness_on_preview);
            brightnessOffPreview = (ImageView) layout
                    .findViewById(R.id.set_revise_img_brightness_off_preview);
            rotateButton = (ImageView) layout.findViewById(R.id.set_revise_img_rotate);
            autoOnButton = (ImageView) layout.findViewById(R.id.imagecorrection_auto_on);
            autoOffButton = (ImageView) layout.findViewById(R.id.imagecorrection_auto_off);
            saveButton = (TextView) layout.findViewById(R.id.set_revise_img_save);
            waitLayout = (LinearLayout) layout.findViewById(R.id.common_linear_viewWait);

            // The button icons set here are the ones onDestroy releases through
            // ViewImageHelper.releaseImage.
            ViewImageHelper.setImageResource(titleImage, R.drawable.vid0112_pageback);
            ViewImageHelper.setImageResource(rotateButton, R.drawable.d_cap_imagecorrection_rotate_left);
            ViewImageHelper.setImageResource(autoOnButton, R.drawable.d_cap_imagecorrection_auto_on);
            ViewImageHelper.setImageResource(autoOffButton, R.drawable.d_cap_imagecorrection_auto_off);
            // Applies the current mode, ON unless changed, to the two buttons and the two
            // previews; the previews hold no bitmap yet at this point.
            updateAutoCorrectView(autoCorrectMode);
            if (saveButton != null) {
                // Labels come from AppContext.appContext rather than the fragment's own context.
                saveButton.setText(AppContext.appContext.getString(R.string.gl_Done));
            }
            if (titleText != null) {
                titleText.setText(AppContext.appContext.getString(R.string.gl_ImageCorrection));
            }
            if (titleLayout != null) {
                titleLayout.setOnClickListener(this);
            }
            if (rotateButton != null) {
                rotateButton.setOnClickListener(this);
            }
            if (autoOnButton != null) {
                autoOnButton.setOnClickListener(this);
            }
            if (autoOffButton != null) {
                autoOffButton.setOnClickListener(this);
            }
            if (saveButton != null) {
                saveButton.setOnClickListener(this);
            }

            // The usage event is counted once per inflation of this layout.
            UsageTracker.track("SmartphoneCopyImageCorrection");
        }

        // 撮影データの取得前はクリックさせない。
        setWaitVisibility(View.VISIBLE);

        // The view is returned with the wait overlay showing and busy set; onActivityCreated hides
        // it after reading the arguments.
        return layout;
    }

    /**
     * 引数から値を受け取ります。
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments carry the CaptureReviseBundle under the key onBackKey also uses. With no
        // arguments or no entry, reviseBundle stays null and only the wait overlay is hidden
        // below.
        Bundle recieveBundle = this.getArguments();
        if (recieveBundle != null) {
            reviseBundle = recieveBundle
                    .getParcelable("CNDECaptureReviseToCaptureTrapezeoidReviseBundle");
        }

        if (reviseBundle != null) {
            try {
                // The preview, the save and the controller use this separate immutable ARGB_8888
                // copy, so the received bitmap that onPause recycles is not the one they read. A
                // null reviseBundle.bitmap makes the copy call throw NullPointerException, which
                // this catch handles like a failed allocation by showing the memory error dialog.
                autoOffBitmap = reviseBundle.bitmap
                        .copy(Bitmap.Config.ARGB_8888, false);
            } catch (Exception ioex) {
                // 画像のコピーに失敗
                cancelProgressDialog();
                showErrorDialog("CAPTURE_SAVE_MEMORY_ERROR_TAG",
                        R.string.ms_FailMemoryAllocate_Process);
            }
            // sourcePath is the base for the PDF path in onSaveFinished and is sent back by
            // onBackKey.
            sourcePath = reviseBundle.path;

            if (brightnessOffPreview != null) {
                // 画像表示部のバインド待ち
                brightnessOffPreview.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // The view has no size until layout, and scaleBitmapToView reads
                                // the view's width and height, so scaling waits for a pre-draw
                                // pass; after onDestroy the nulled fields make this listener do
                                // nothing.
                                if (brightnessOffPreview != null) {
                                    if (autoOffBitmap != null) {

                                        // Until scaling yields a bitmap the listener stays
                                        // registered and is tried again on every pre-draw; once
                                        // the scaled bitmap is set, it removes itself.
                                        Bitmap bitmap = CNDECaptureReviseFragment.scaleBitmapToView(
                                                brightnessOffPreview,
                                                autoOffBitmap);
                                        if (bitmap != null) {
                                            brightnessOffPreview.setImageBitmap(bitmap);

                                            // プレビューのイベント解除
                                            brightnessOffPreview.getViewTreeObserver()
                                                    .removeOnPreDrawListener(this);
                                        }
                                        // Rotation is applied on each run, including the run that
                                        // sets the bitmap, because rotateImageView builds its
                                        // matrix from the drawable now shown and the view's size.
                                        rotateImageView(brightnessOffPreview, rotation);
                                    }
                                }
                                // Returning true lets the current frame draw.
                                return true;
                            }
                        });

                // The uncorrected preview is shown and the corrected one hidden; autoCorrectMode
                // and the buttons are not changed here.
                brightnessOffPreview.setVisibility(View.VISIBLE);
                brightnessOnPreview.setVisibility(View.INVISIBLE);

                // The controller receives the same autoOffBitmap instance that the preview was
                // scaled from and that a save in OFF mode passes to SaveTask.
                TrapezeoidController.setBitmap(autoOffBitmap);
            }
        }

        // Hiding the overlay also clears busy and re-enables clicks; this runs even when
        // reviseBundle was null or the copy failed.
        setWaitVisibility(View.GONE);
    }

    /**
     * 画面の終了時に呼び出されます。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The static listener is cleared only while it is still this fragment.
        if (TrapezeoidController.listener == this) {
            TrapezeoidController.listener = null;
        }

        // Button icons are released through ViewImageHelper, while the preview bitmaps below are
        // recycled directly because they were set with setImageBitmap.
        if (titleImage != null) {
            ViewImageHelper.releaseImage(titleImage);
        }

        if (rotateButton != null) {
            ViewImageHelper.releaseImage(rotateButton);
        }

        if (autoOnButton != null) {
            ViewImageHelper.releaseImage(autoOnButton);
        }

        if (autoOffButton != null) {
            ViewImageHelper.releaseImage(autoOffButton);
        }

        if (brightnessOnPreview != null) {
            // The shown bitmap is recycled only when present and not yet recycled, and any
            // Throwable from recycle is printed so the rest of the cleanup still runs. Setting the
            // image to null afterwards keeps the view from drawing a recycled bitmap.
            if ((BitmapDrawable) brightnessOnPreview.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) brightnessOnPreview.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }

            }
            brightnessOnPreview.setImageBitmap(null);
        }

        // The uncorrected preview holds the bitmap produced by scaleBitmapToView in the pre-draw
        // listener and is released the same way.
        if (brightnessOffPreview != null) {
            if ((BitmapDrawable) brightnessOffPreview.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) brightnessOffPreview.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }

            }
            brightnessOffPreview.setImageBitmap(null);
        }

        if (waitLayout != null) {
            ViewImageHelper.releaseImage(waitLayout);
        }
        // Views are nulled so a pre-draw or configuration listener that still fires finds null and
        // skips its work.
        titleImage = null;
        rotateButton = null;
        autoOnButton = null;
        autoOffButton = null;
        brightnessOnPreview = null;
        brightnessOffPreview = null;
        waitLayout = null;
        // The source bitmaps are recycled after the previews; the isRecycled checks keep a bitmap
        // already recycled above from being recycled twice.
        if (autoOffBitmap != null && !autoOffBitmap.isRecycled()) {
            autoOffBitmap.recycle();
        }
        autoOffBitmap = null;
        if (autoOnBitmap != null && !autoOnBitmap.isRecycled()) {
            autoOnBitmap.recycle();
        }
        autoOnBitmap = null;
        // The received bitmap is usually gone already, since onPause recycles and nulls it before
        // onDestroy.
        if (reviseBundle != null && reviseBundle.bitmap != null) {
            if (!reviseBundle.bitmap.isRecycled()) {
                reviseBundle.bitmap.recycle();
            }
            reviseBundle.bitmap = null;
        }
        // After this, reads of reviseBundle, such as in onBackKey, find null.
        reviseBundle = null;
    }

    /**
     * 一時停止時に受け取ったビットマップを解放します。
     */
    @Override
    public void onPause() {
        super.onPause();

        // Recycles the bitmap that arrived in the arguments on every pause; the previews and the
        // save keep working because they use the autoOffBitmap copy. After any pause the bundle no
        // longer holds that bitmap.
        if (reviseBundle != null && reviseBundle.bitmap != null) {
            if (!reviseBundle.bitmap.isRecycled()) {
                reviseBundle.bitmap.recycle();
            }
            reviseBundle.bitmap = null;
        }
        if (reviseBundle != null) {
            reviseBundle.bitmap = null;
        }
    }

    /**
     * Only calls the superclass, so a bitmap recycled in onPause is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 保存用画像の作成完了時に呼び出され、PDFを作成します。
     *
     * @param task 保存タスク。
     * @param result 画像作成結果。
     * @param imagePath 作成した画像のパス。
     * @param width 画像の幅。
     * @param height 画像の高さ。
     */
    public void onSaveFinished(@NonNull SaveTask task, int result, @Nullable String imagePath,
            int width, int height) {
        // Result 0 means the image file was written and the PDF is built from it, 4 and 1 show the
        // space and memory dialogs, and any other value leaves the progress dialog as it is.
        if (result == 0) {
            // In launch mode 3 the PDF is written at sourcePath itself; in every other mode
            // PdfPathHelper derives a new path from sourcePath.
            if (LaunchModeState.getInstance().mode == 3) {
                pdfPath = sourcePath;
            } else {
                pdfPath = PdfPathHelper.createPdfPath(sourcePath);
            }
            String path = pdfPath;
            int saveResult;
            // When either the PDF path or the image path is null, saveResult becomes 1 and the
            // generic failure dialog is shown.
            if (path != null && imagePath != null) {
                int pdfResult;
                if (path == null) {
                    pdfResult = 1;
                } else {
                    // PDFドキュメントを開く
                    pdfCreator = new CNMLPDFCreator();
                    DocumentInfo documentInfo = new DocumentInfo();
                    String appName = AppContext.appContext.getString(R.string.gl_AppNameLong);
                    documentInfo.filePath = path;
                    documentInfo.author = "Example Vendor";
                    documentInfo.creator = appName;
                    CNMLPDFCreator creator = pdfCreator;
                    int openResult;
                    // Every open step runs while holding the creator's monitor. When creator.d()
                    // is true the open logs and yields 33960196, which is also the only failure
                    // code for which creator.b(true) is skipped at the end of this block.
                    synchronized (creator) {
                        if (creator.d()) {
                            Log.error(creator, "openDocument",
                                    "this.isOpen() == true errorCode:33960196");
                            openResult = 33960196;
                        } else {
                            openResult = 0;
                        }
                        if (openResult == 0) {
                            // 出力先の検証
                            if (documentInfo.filePath == null) {
                                openResult = 33952000;
                            } else {
                                // The output folder is created when needed, and a
                                // SecurityException is only logged because the checks that follow
                                // decide. The folder must exist as a directory, else 33960192, and
                                // be both writable and executable, else 33960193.
                                File parentFile = new File(documentInfo.filePath).getParentFile();
                                try {
                                    parentFile.mkdirs();
                                } catch (SecurityException ex) {
                                    Log.exception(ex);
                                }
                                boolean directory = parentFile.isDirectory();
                                boolean exists = parentFile.exists();
                                boolean canWrite = parentFile.canWrite();
                                boolean canExecute = parentFile.canExecute();
                                if (directory && exists) {
                                    if (canWrite && canExecute) {
                                        openResult = 0;
                                    } else {
                                        openResult = 33960193;
                                    }
                                } else {
                                    openResult = 33960192;
                                }
                            }
                            // A null author or creator is rejected with the same code as a null
                            // path, 33952000.
                            if (openResult == 0 && documentInfo.author == null) {
                                openResult = 33952000;
                            }
                            if (openResult == 0 && documentInfo.creator == null) {
                                openResult = 33952000;
                            }
                        }
                        if (openResult == 0) {
                            // The native handle is stored in creator.b, and the native last result
                            // is passed through CNMLPDFCreator.c to give openResult.
                            creator.b = creator.nativeCnmlPDFOpen(documentInfo.filePath);
                            int lastResult = creator.nativeCnmlJPEGToPDFGetLastResult();
                            openResult = CNMLPDFCreator.c(lastResult);
                            Log.error(creator, "openDocument",
                                    "nativeCnmlPDFOpen error errorCode:" + lastResult);
                        }
                        if (openResult == 0) {
                            // Before the begin operation, creator.c and creator.e are reset to 0
                            // and creator.d is cleared, so the creator.e read after the wait
                            // reflects only this operation.
                            creator.c = 0;
                            creator.d.clear();
                            creator.e = 0;
                            // TaskExecutor is initialised and, when it has a thread-limit map, the
                            // PDFCreatorOperation key gets a limit of 1; the begin and add-page
                            // operations are both submitted under that key.
                            TaskExecutor.initialize();
                            HashMap<String, Integer> threadLimits = TaskExecutor.threadLimits;
                            if (threadLimits != null) {
                                threadLimits.put("PDFCreatorOperation", 1);
                            }
                            CNMLBeginPDFDocumentOperation operation =
                                    new CNMLBeginPDFDocumentOperation(creator.b, documentInfo);
                            // The operation is given the creator through its a field, and its
                            // outcome is read back from creator.e once future.get() returns, which
                            // blocks the thread running onSaveFinished. An interrupt or an
                            // execution failure does not stop the flow, because openResult still
                            // comes from creator.e. A null future yields 33960198.
                            operation.a = creator;
                            Future<?> future = TaskExecutor.submit("PDFCreatorOperation", operation);
                            if (future != null) {
                                creator.d.add(future);
                                try {
                                    future.get();
                                } catch (InterruptedException ex) {
                                    // 中断時は現在の結果コードを使用する
                                } catch (ExecutionException ex) {
                                    Log.exception(ex);
                                }
                                openResult = creator.e;
                            } else {
                                creator.e = 33960198;
                                openResult = 33960198;
                            }
                        }
                        // On any failure other than 33960196, creator.b(true) runs while
                        // creator.d() is true.
                        if (openResult != 0 && openResult != 33960196 && creator.d()) {
                            creator.b(true);
                        }
                    }
                    // Outside the lock, a failed open calls a(true) on the creator and drops it.
                    // openResult then goes through convertErrorCode, so the memory and space codes
                    // become 1 and 4.
                    if (openResult != 0) {
                        pdfCreator.a(true);
                        pdfCreator = null;
                    }
                    pdfResult = convertErrorCode(openResult);
                }
                if (pdfResult == 0) {
                    if (pdfCreator != null) {
                        // ページを追加する
                        PageInfo pageInfo = new PageInfo();
                        // The page takes the saved image with imageType 0, rotation 0, quality 0
                        // and resolution 72; its width and height in points are filled in below.
                        pageInfo.imageType = 0;
                        pageInfo.imagePath = imagePath;
                        pageInfo.rotation = 0;
                        pageInfo.quality = 0;
                        pageInfo.resolution = 72;

                        // 用紙サイズの決定
                        String paperKey;
                        // Paper choice: AUTO picks from the device locale, LETTER picks Letter,
                        // and every other ratio, or a missing bundle or ratio, picks A4.
                        CaptureReviseBundle bundle = reviseBundle;
                        if (bundle != null && bundle.aspectRatio != null) {
                            AspectRatio aspectRatio = bundle.aspectRatio;
                            if (aspectRatio == AspectRatio.AUTO) {
                                // 端末のロケールから用紙を決定
                                Configuration configuration;
                                try {
                                    // If getResources throws NullPointerException, the default
                                    // locale is used. On API 24 and later the first entry of the
                                    // configuration's locale list is used, and on older releases
                                    // its single locale field.
                                    configuration = AppContext.appContext.getResources()
                                            .getConfiguration();
                                } catch (NullPointerException ex) {
                                    configuration = null;
                                }
                                Locale locale;
                                if (configuration == null) {
                                    locale = Locale.getDefault();
                                } else if (Build.VERSION.SDK_INT >= 24) {
                                    locale = configuration.getLocales().get(0);
                                } else {
                                    locale = configuration.locale;
                                }
                                // Only a destination type of 1 for the locale's country gives
                                // Letter; every other type gives A4.
                                if (CNMLLocale.getDestinationType(locale.getCountry()) != 1) {
                                    paperKey = "SIZE_A4_PORTRAIT";
                                } else {
                                    paperKey = "SIZE_LETTER_PORTRAIT";
                                }
                            } else if (aspectRatio == AspectRatio.AB
                                    || aspectRatio != AspectRatio.LETTER) {
                                paperKey = "SIZE_A4_PORTRAIT";
                            } else {
                                paperKey = "SIZE_LETTER_PORTRAIT";
                            }
                        } else {
                            paperKey = "SIZE_A4_PORTRAIT";
                        }
                        // A landscape image switches to the landscape form of the chosen paper: a
                        // 3000 by 2000 image with A4 becomes SIZE_A4_LANDSCAPE, while a square
                        // image stays portrait.
                        if (height < width) {
                            if ("SIZE_A4_PORTRAIT".equals(paperKey)) {
                                paperKey = "SIZE_A4_LANDSCAPE";
                            } else {
                                paperKey = "SIZE_LETTER_LANDSCAPE";
                            }
                        }
                        // paperSizeType stays on the fragment and is later sent as
                        // MiscParams.paperSize to the converter screen. The keys set above are the
                        // only ones that reach this switch, so the default throw is not reached
                        // from this method.
                        switch (paperKey) {
                            case "SIZE_A4_PORTRAIT":
                                paperSizeType = 1;
                                break;
                            case "SIZE_A4_LANDSCAPE":
                                paperSizeType = 2;
                                break;
                            case "SIZE_LETTER_PORTRAIT":
                                paperSizeType = 3;
                                break;
                            case "SIZE_LETTER_LANDSCAPE":
                                paperSizeType = 4;
                                break;
                            default:
                                throw new IllegalStateException("Unexpected copy size value.");
                        }

                        // 用紙情報の一覧を作成
                        ArrayList<PaperSize> paperList = new ArrayList<>();
                        // The table of known papers is built from these keys in this order, and
                        // the lookups below take the first entry whose name matches, so the order
                        // decides between entries that share a name.
                        ArrayList<String> paperKeys = new ArrayList<>();
                        paperKeys.add("SIZE_BUSINESSCARD_PORTRAIT");
                        paperKeys.add("SIZE_L_PORTRAIT");
                        paperKeys.add("SIZE_2L_PORTRAIT");
                        paperKeys.add("SIZE_4X6_PORTRAIT");
                        paperKeys.add("SIZE_POSTCARD_PORTRAIT");
                        ListUtil.addAll(paperKeys, "SIZE_A5_PORTRAIT", "SIZE_16K_PORTRAIT",
                                "SIZE_8K_PORTRAIT", "SIZE_STATEMENT_PORTRAIT");
                        ListUtil.addAll(paperKeys, "SIZE_B5_PORTRAIT", "SIZE_A4_PORTRAIT",
                                "SIZE_A4_LANDSCAPE", "SIZE_A3_PORTRAIT");
                        ListUtil.addAll(paperKeys, "SIZE_LETTER_PORTRAIT", "SIZE_LETTER_LANDSCAPE",
                                "SIZE_LEGAL_PORTRAIT", "SIZE_B4_PORTRAIT");
                        ListUtil.addAll(paperKeys, "SIZE_11X17_PORTRAIT", "SIZE_128X128",
                                "SIZE_640X480", "SIZE_800X600");
                        ListUtil.addAll(paperKeys, "SIZE_1024X768", "SIZE_1280X1024",
                                "SIZE_1600X1200", "SIZE_2048X1536");
                        paperKeys.add("SIZE_2272X1704");
                        paperKeys.add("SIZE_2592X1944");
                        for (String key : paperKeys) {
                            // Every non-null key yields an entry, even when no name attribute
                            // exists, and such an entry keeps PaperSize's default fields. Numeric
                            // attributes go through parseDouble and parseInt, so a malformed value
                            // throws NumberFormatException, which is not caught here.
                            PaperSize paper = null;
                            if (key != null) {
                                paper = new PaperSize();
                                String name = AttributeReader.getAttribute(key, "name");
                                if (name != null) {
                                    paper.name = name;
                                    String unit = AttributeReader.getAttribute(key, "type");
                                    if (unit != null) {
                                        paper.unit = unit;
                                    }
                                    String paperWidth = AttributeReader.getAttribute(key, "width");
                                    if (paperWidth != null) {
                                        paper.width = Double.parseDouble(paperWidth);
                                    }
                                    String paperHeight = AttributeReader.getAttribute(key, "height");
                                    if (paperHeight != null) {
                                        paper.height = Double.parseDouble(paperHeight);
                                    }
                                    String resolutionX = AttributeReader.getAttribute(key, "resolutionX");
                                    if (resolutionX != null) {
                                        paper.resolutionX = Integer.parseInt(resolutionX);
                                    }
                                    String resolutionY = AttributeReader.getAttribute(key, "resolutionY");
                                    if (resolutionY != null) {
                                        paper.resolutionY = Integer.parseInt(resolutionY);
                                    }
                                }
                            }
                            if (paper != null) {
                                paperList.add(paper);
                            }
                        }

                        // 用紙幅をポイントに換算
                        String widthName = AttributeReader.getAttribute(paperKey, "name");
                        double pageWidth = 0.0;
                        if (!CommonUtil.isEmptyList(paperList)) {
                            for (PaperSize paper : paperList) {
                                if (CommonUtil.isEmptyString(paper.name)
                                        || !paper.name.equals(widthName)) {
                                    continue;
                                }
                                if (paper.unit != null) {
                                    switch (paper.unit) {
                                        case "mm":
                                            pageWidth = paper.width / 25.4 * 72.0;
                                            break;
                                        case "inch":
                                            pageWidth = paper.width * 72.0;
                                            break;
                                        case "point":
                                            pageWidth = paper.width;
                                            break;
                                        case "pixel":
                                            if (paper.resolutionX > 0) {
                                                pageWidth = paper.width / paper.resolutionX * 72.0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The loop stops at the first name match, even when that entry's
                                // unit is null or unknown.
                                break;
                            }
                        }

                        // 用紙高さをポイントに換算
                        String heightName = AttributeReader.getAttribute(paperKey, "name");
                        double pageHeight = 0.0;
                        if (!CommonUtil.isEmptyList(paperList)) {
                            for (PaperSize paper : paperList) {
                                if (CommonUtil.isEmptyString(paper.name)
                                        || !paper.name.equals(heightName)) {
                                    continue;
                                }
                                if (paper.unit != null) {
                                    switch (paper.unit) {
                                        case "mm":
                                            pageHeight = paper.height / 25.4 * 72.0;
                                            break;
                                        case "inch":
                                            pageHeight = paper.height * 72.0;
                                            break;
                                        case "point":
                                            pageHeight = paper.height;
                                            break;
                                        case "pixel":
                                            if (paper.resolutionY > 0) {
                                                pageHeight = paper.height / paper.resolutionY * 72.0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                        }
                        // These point sizes, which can be 0.0, are part of what
                        // pageInfo.validate() checks before the page is added.
                        pageInfo.pageWidth = pageWidth;
                        pageInfo.pageHeight = pageHeight;

                        CNMLPDFCreator creator = pdfCreator;
                        int addResult;
                        // Adding the page needs creator.d() to be true, else 33960197 is logged
                        // and kept. The page is then validated and, like the open step, submitted
                        // under PDFCreatorOperation, waited for, and read back from creator.e,
                        // which is reset to 0 first.
                        synchronized (creator) {
                            if (!creator.d()) {
                                addResult = 33960197;
                                Log.error(creator, "addPage", "this.isOpen() is false");
                            } else {
                                addResult = 0;
                            }
                            if (addResult == 0) {
                                addResult = pageInfo.validate();
                                if (addResult == 0) {
                                    creator.e = 0;
                                    CNMLAddPDFPageOperation operation =
                                            new CNMLAddPDFPageOperation(creator.b, pageInfo);
                                    operation.a = creator;
                                    Future<?> future = TaskExecutor.submit("PDFCreatorOperation",
                                            operation);
                                    if (future != null) {
                                        creator.d.add(future);
                                        try {
                                            future.get();
                                        } catch (InterruptedException ex) {
                                            // 中断時は現在の結果コードを使用する
                                        } catch (ExecutionException ex) {
                                            Log.exception(ex);
                                        }
                                        addResult = creator.e;
                                    } else {
                                        creator.e = 33960198;
                                        addResult = 33960198;
                                    }
                                }
                            }
                        }
                        // A failed add calls a(true) and drops the creator, as the open step does.
                        if (addResult != 0) {
                            pdfCreator.a(true);
                            pdfCreator = null;
                        }
                        pdfResult = convertErrorCode(addResult);
                    } else {
                        pdfResult = 0;
                    }
                }
                // Closing uses creator.b(true), whose return becomes pdfResult, and the creator is
                // dropped afterwards whatever the result.
                if (pdfResult == 0) {
                    // PDFドキュメントを閉じる
                    pdfResult = pdfCreator.b(true);
                    pdfCreator = null;
                }
                // convertErrorCode is applied again here; since it only maps two raw codes, to 1
                // and 4, codes that were already converted pass through unchanged.
                saveResult = convertErrorCode(pdfResult);
            } else {
                saveResult = 1;
            }

            // On success the progress dialog is dismissed rather than cancelled, unlike
            // cancelProgressDialog, and progressDialog is cleared; busy is not cleared here.
            if (saveResult == 0) {
                if (progressDialog != null) {
                    Dialog dialog = progressDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressDialog = null;
                }
            } else if (saveResult == 4) {
                cancelProgressDialog();
                showErrorDialog("CAPTURE_SAVE_ERROR_TAG", R.string.ms_NotEnoughSpace_Process);
            } else {
                cancelProgressDialog();
                showErrorDialog("CAPTURE_SAVE_MEMORY_ERROR_TAG", R.string.ms_Failed);
            }
        } else if (result == 4) {
            cancelProgressDialog();
            showErrorDialog("CAPTURE_SAVE_ERROR_TAG", R.string.ms_NotEnoughSpace_Process);
        } else if (result == 1) {
            cancelProgressDialog();
            showErrorDialog("CAPTURE_SAVE_MEMORY_ERROR_TAG", R.string.ms_FailMemoryAllocate_Process);
        }
    }

    /**
     * 自動補正の状態に応じて画面を切り替えます。
     */
    public final void updateAutoCorrectView(@Nullable AutoCorrectMode mode) {
        // A null mode changes nothing, not even the stored field.
        if (mode == null) {
            return;
        }

        // The mode is stored before the view check, so a call made before the views exist, or
        // after onDestroy nulls them, still records the mode that the save reads.
        autoCorrectMode = mode;

        if (autoOnButton == null ||
                autoOffButton == null ||
                brightnessOnPreview == null ||
                brightnessOffPreview == null) {
            return;
        }

        // Each mode shows one button and one preview and hides the other pair as INVISIBLE, which
        // keeps their space in the layout.
        if (autoCorrectMode == AutoCorrectMode.ON) {
            autoOnButton.setVisibility(View.VISIBLE);
            autoOffButton.setVisibility(View.INVISIBLE);
            brightnessOnPreview.setVisibility(View.VISIBLE);
            brightnessOffPreview.setVisibility(View.INVISIBLE);
        } else if (autoCorrectMode == AutoCorrectMode.OFF) {
            autoOnButton.setVisibility(View.INVISIBLE);
            autoOffButton.setVisibility(View.VISIBLE);
            brightnessOnPreview.setVisibility(View.INVISIBLE);
            brightnessOffPreview.setVisibility(View.VISIBLE);
        }
    }

    // ------------------------------------------------------------------------
    // View.OnClickListener
    // ------------------------------------------------------------------------

    /**
     * 画面ボタンクリックイベントリスナー。
     */
    @Override
    public void onClick(View v) {
        Log.debug(3, this, "onClick", null);

        // Clicks are ignored while the wait overlay or a save holds busy.
        if (v == null || busy) {
            return;
        }

        // The title acts as Back and is handled before busy is raised.
        if (v.getId() == R.id.set_revise_linear_title) {
            onBackKey();
            return;
        }

        // busy is raised for every other view. Rotate and the two auto buttons release it at once,
        // while save leaves it raised until the progress dialog is cancelled or an error dialog
        // closes.
        busy = true;

        switch (v.getId()) {
            case R.id.set_revise_img_rotate:
                // 回転
                switch (rotation) {
                    case 1:
                        rotation = 5;
                        break;
                    case 2:
                        rotation = 7;
                        break;
                    case 5:
                        rotation = 2;
                        break;
                    case 7:
                        rotation = 1;
                        break;
                    default:
                        break;
                }

                // Both previews get the same rotation, so switching modes keeps the orientation,
                // and the same value is handed to SaveTask when saving.
                rotateImageView(brightnessOffPreview, rotation);
                rotateImageView(brightnessOnPreview, rotation);

                busy = false;
                break;
            // The visible auto button reflects the current mode, so tapping it switches to the
            // other mode.
            case R.id.imagecorrection_auto_on:
                // 自動補正をOFFにする
                updateAutoCorrectView(AutoCorrectMode.OFF);
                busy = false;
                break;
            case R.id.imagecorrection_auto_off:
                // 自動補正をONにする
                updateAutoCorrectView(AutoCorrectMode.ON);

                busy = false;
                break;
            case R.id.set_revise_img_save:
                // A second save is not started while a dialog tagged CAPTURE_SAVE_TAG exists. The
                // dialog cannot be cancelled by touch, uses a 0 to 100 progress style and carries
                // a SaveProgressListener as a Parcelable argument; that listener's onShown starts
                // the save.
                if (getFragmentManager().findFragmentByTag("CAPTURE_SAVE_TAG") == null) {
                    String message = AppContext.appContext.getString(R.string.gl_Saving);
                    String negativeTitle = AppContext.appContext.getString(R.string.gl_Cancel);

                    SaveProgressListener listener = new SaveProgressListener();

                    CNDEProgressDialog progress = new CNDEProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Listener", listener);
                    if (message != null) {
                        bundle.putString("Message", message);
                    }
                    if (negativeTitle != null) {
                        bundle.putString("NegativeButtonTitle", negativeTitle);
                    }
                    bundle.putInt("Max", 100);
                    bundle.putBoolean("ProgressStyle", true);
                    progress.setCancelable(false);
                    progress.setArguments(bundle);
                    // progressDialog is kept so that onSaveFinished and cancelProgressDialog can
                    // close this dialog later.
                    progressDialog = progress;
                    progressDialog.show(getFragmentManager(), "CAPTURE_SAVE_TAG");

                }
                break;
            default:
                break;
        }

    }

    /**
     * コンフィグレーション変更処理。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the view size changes, so the rotation is re-applied on
        // the next pre-draw. Each listener removes itself after running once.
        if (brightnessOffPreview != null) {
            brightnessOffPreview.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rotateImageView(brightnessOffPreview, rotation);
                    if (brightnessOffPreview != null) {
                        brightnessOffPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }

        if (brightnessOnPreview != null) {
            brightnessOnPreview.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rotateImageView(brightnessOnPreview, rotation);
                    if (brightnessOnPreview != null) {
                        brightnessOnPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 指定のImageViewの画像を指定の方向に回転させます。
     *
     * @param view 回転させるImageView。
     * @param orientation 回転方向。
     */
    public static void rotateImageView(@Nullable ImageView view, int orientation) {
        // A null view is ignored; otherwise the view is always invalidated, even when it has no
        // bitmap drawable yet.
        if (view != null) {
            Matrix matrix = new Matrix();

            // The orientation value is turned into degrees by ExifHelper.toDegrees.
            int degrees = ExifHelper.toDegrees(orientation);
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int parentWidth = view.getWidth();
                    int parentHeight = view.getHeight();

                    // The first matrix moves the bitmap's centre to the origin, rotates it there,
                    // then moves it to the view's centre. Integer halving drops odd pixels: a 401
                    // pixel wide bitmap is shifted by 200.
                    matrix.postTranslate(-(width / 2), -(height / 2));
                    matrix.postRotate(degrees);
                    matrix.postTranslate(parentWidth / 2, parentHeight / 2);
                    view.setImageMatrix(matrix);
                    if (view.getDrawable() instanceof BitmapDrawable) {
                        // The matrix just set is read back and extended with the fit scaling
                        // below.
                        Matrix newMatrix = view.getImageMatrix();
                        Bitmap newBitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                        if (newBitmap != null) {
                            parentWidth = view.getWidth();
                            parentHeight = view.getHeight();

                            int widthResource = newBitmap.getWidth();
                            int heightResource = newBitmap.getHeight();

                            // For 90 and 270 degrees the on-screen footprint has its sides
                            // swapped: a 400 by 300 bitmap turned 90 degrees counts as 300 wide
                            // and 400 high.
                            if (degrees == 90 || degrees == 270) {
                                widthResource = newBitmap.getHeight();
                                heightResource = newBitmap.getWidth();
                            }

                            if (widthResource > 0 && heightResource > 0) {
                                // When that footprint differs from the view size on either axis,
                                // the image is scaled about the view's centre by the smaller ratio
                                // so it fits whole. With the 300 by 400 footprint in a 600 by 600
                                // view, the scale is min(2.0, 1.5) = 1.5. A view whose width and
                                // height are both 0 is not scaled.
                                if ((parentWidth > 0 && widthResource != parentWidth)
                                        || (parentHeight > 0
                                        && heightResource != parentHeight)) {
                                    float scale = Math.min(
                                            (float) parentWidth / (float) widthResource,
                                            (float) parentHeight / (float) heightResource);
                                    newMatrix.postTranslate(-(parentWidth / 2), -(parentHeight / 2));
                                    newMatrix.postScale(scale, scale);
                                    newMatrix.postTranslate(parentWidth / 2, parentHeight / 2);
                                    view.setImageMatrix(newMatrix);
                                }
                            }
                        }
                    }
                }
            }

            view.invalidate();
        }
    }

    /**
     * 指定Bitmapをスケーリングします。
     *
     * @param view 画像を表示するView。
     * @param src スケーリングするBitmap。
     * @return スケーリング済みBitmap。スケーリングが生じない場合はコピー。引数やサイズが不正な場合はnull。
     */
    public static Bitmap scaleBitmapToView(ImageView view, Bitmap src) {
        // Returns null for a null view or bitmap and for a bitmap with no area.
        if (view == null || src == null) {
            return null;
        }

        int destWidth = view.getWidth();
        int destHeight = view.getHeight();
        int width = src.getWidth();
        int height = src.getHeight();

        if (width <= 0 || height <= 0) {
            return null;
        }

        // サイズの決定
        if (width >= height) {
            if (width <= destWidth) {
                destWidth = width;
                destHeight = width;
            }
        } else if (height <= destHeight) {
            destWidth = height;
            destHeight = height;
        }

        // A box that differs from the source on either axis leads to an affine copy scaled by the
        // smaller ratio: the 2000 by 1000 bitmap in its 1000 by 800 box gets min(0.5, 0.8) = 0.5,
        // and the 800 by 600 one gets min(1.0, 1.33) = 1.0. If the view still has no size, the box
        // is 0 by 0 and the plain copy below is made.
        if ((destWidth > 0 && width != destWidth) || (destHeight > 0 && height != destHeight)) {
            Matrix matrix = new Matrix();
            float scale = Math.min(
                (float) destWidth / (float) width,
                (float) destHeight / (float) height);

            matrix.postTranslate(-(destWidth / 2), -(destHeight / 2));
            matrix.postScale(scale, scale);
            matrix.postTranslate(destWidth / 2, destHeight / 2);
            return CNMLUtil.createAffineBitmap(src, 0, 0, width, height, matrix, true, true);
        } else {
            // ソースのビットマップの[コピー済]が必要

            boolean mutable = true;
            int count = 2;

            Bitmap bitmp = null;

            // The copy keeps the source config and is mutable. Each OutOfMemoryError is logged and
            // followed by System.gc() while count is 0 or more; count falls 2, 1, 0, -1, so up to
            // four attempts are made and the fourth failure is rethrown.
            while (true) {
                try {
                    bitmp = src.copy(src.getConfig(), mutable);
                    break;
                } catch (OutOfMemoryError ex) {
                    if (count >= 0) {
                        Log.exception(ex);
                        System.gc();
                    } else {
                        throw ex;
                    }
                }
                if (count >= 0) {
                    --count;
                }
            }

            return bitmp;
        }
    }

    // ------------------------------------------------------------------------
    // メソッド
    // ------------------------------------------------------------------------
    /**
     * プログレス表示を制御します。
     *
     * @param visibility 可視状態。
     */
    public final void setWaitVisibility(int visibility) {
        // busy follows the overlay only when waitLayout exists: VISIBLE sets it and any other
        // value, INVISIBLE included, clears it. Without a layout, neither busy nor any view
        // changes.
        if (waitLayout != null) {
            if (visibility == View.VISIBLE) {
                busy = true;
            } else {
                busy = false;
            }

            waitLayout.setVisibility(visibility);
        }
    }

    /**
     * エラーダイアログを表示します。同じタグのダイアログが表示中の場合はビジー状態を解除します。
     *
     * @param tag タグ。
     * @param stringId 文字リソースID。
     */
    public final void showErrorDialog(String tag, int stringId) {
        // The new dialog gets an ErrorDialogListener, whose onClosed finishes the activity for the
        // two save tags and then clears busy.
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            CNDEAlertDialog.newInstance(new ErrorDialogListener(),
                    stringId, R.string.gl_Ok, 0, true).show(getFragmentManager(), tag);
        } else {
            busy = false;
        }
    }

    /**
     * プログレスダイアログを消します。
     */
    public final void cancelProgressDialog() {
        // cancel is used here, unlike the dismiss on success. progressDialog is cleared either
        // way, so a later call does nothing.
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.cancel();
            }

            progressDialog = null;
        }
    }

    /**
     * エラーコードを変換します。
     *
     * @param code 変換前のコード。
     * @return 変換後のコード。
     */
    public static int convertErrorCode(int code) {
        // Codes that are not mapped come back unchanged, so callers treat 0 as success and 1 and 4
        // as the memory and space cases; for example 33960199 becomes 4, while 33960196 is
        // returned as it is.
        int destCode = code;

        switch (code) {
            case 33956096:
                // メモリ確保に失敗しました。
                destCode = 1;
                break;
            case 33960199:
                // 空き容量が不足しています。
                destCode = 4;
                break;
            default:
                break;
        }

        return destCode;
    }

    /**
     *
     * プログレスのリスナー。
     *
     */
    public class SaveProgressListener extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        // ------------------------------------------------------------------------
        // 変数
        // ------------------------------------------------------------------------

        /**
         * 保存処理タスク。
         */
        public SaveTask saveTask = null;

        // ------------------------------------------------------------------------
        // コンストラクタ
        // ------------------------------------------------------------------------
        /**
         * コンストラクタ。
         */
        public SaveProgressListener() {
        }

        // ------------------------------------------------------------------------
        // CNDEProgressDialogListener
        // ------------------------------------------------------------------------

        /**
         * 保存処理をスレッドで開始します。
         */
        @Override
        public void onShown(String tag, AlertDialog dialog) {
            // The bitmap to save follows autoCorrectMode; a null preview view, as after onDestroy,
            // leaves it null, and SaveTask then receives null.
            Bitmap bitmap = null;

            if (autoCorrectMode == AutoCorrectMode.ON) {
                // 自動調整ON。
                if (brightnessOnPreview != null) {
                    bitmap = autoOnBitmap;
                }
            } else if (autoCorrectMode == AutoCorrectMode.OFF) {
                // 自動調整OFF。
                if (brightnessOffPreview != null) {
                    bitmap = autoOffBitmap;
                }
            }

            // The task gets the current rotation and a reference to this fragment, which
            // implements SaveTask.SaveListener. It is submitted under CaptureSaveBitmap, the key
            // that onCancelled cancels.
            saveTask = new SaveTask(bitmap, rotation);
            saveTask.fragment = CNDECaptureReviseFragment.this;
            TaskExecutor.submit("CaptureSaveBitmap", saveTask);
        }

        /**
         * 保存処理の終了後、作成したPDFを変換画面に渡します。
         */
        @Override
        public void onClosed(String tag, int drawId) {
            // On close the task's fragment reference is cleared, so the task no longer reaches
            // this fragment.
            if (saveTask != null) {
              saveTask.fragment = null;
              saveTask = null;
            }

            // A drawId of 2 skips the hand-off. Any other close continues only when
            // capturePresenter exists, pdfPath is set and that path names an existing file or
            // directory.
            if (drawId != 2) {
                // 作成したPDFを変換画面へ渡す

                String filePath = pdfPath;
                CaptureDocument document = new CaptureDocument();
                if (capturePresenter != null) {
                    if (filePath != null) {
                        Log.debug(3, document, "createCaptureImageDocument",
                                null);
                        boolean validFile = false;
                        try {
                            File file = new File(filePath);
                            if (file.isDirectory() || file.isFile()) {
                                document.file = file;
                                FileItem file_item = new FileItem(file);
                                ArrayList<FileItem> fileItems = new ArrayList<FileItem>(1);
                                fileItems.add(file_item);
                                validFile = true;
                            }
                        } catch (NullPointerException ex) {
                            Log.exception(ex);
                        }

                        if (validFile) {
                            // 自動補正状態を記録
                            PreferenceWriter writer = PreferenceWriter.getInstance();
                            switch (autoCorrectMode) {
                                case ON:
                                    writer.add("CaptureBrightCorrectOn", 1);
                                    break;
                                case OFF:
                                    writer.add("CaptureBrightCorrectOff", 1);
                                    break;
                                default:
                                    break;
                            }
                            writer.commit();
                            StateFlags.set(8, true);
                            // The hand-off needs a ToolbarActivity host. The next intent is built
                            // from the host's current intent, pointed at
                            // LocalFileConverterActivity, and given print params whose uri is the
                            // PDF file and misc params with enabled true and the saved
                            // paperSizeType. The current activity finishes after starting it.
                            if (CNDECaptureReviseFragment.this.getActivity()
                                    instanceof ToolbarActivity) {
                                AspectRatio aspectRatio = CNDECaptureReviseFragment.this
                                        .reviseBundle.aspectRatio;
                                final ToolbarActivity toolbarActivity = (ToolbarActivity) CNDECaptureReviseFragment.this
                                        .getActivity();
                                final String pdfPathLocal = CNDECaptureReviseFragment.this
                                        .pdfPath;
                                final int paperSizeLocal = CNDECaptureReviseFragment.this
                                        .paperSizeType;

                                Intent intent = toolbarActivity.createNextIntent(toolbarActivity
                                        .getIntent());
                                intent.setClass(toolbarActivity,
                                        LocalFileConverterActivity.class);

                                PrintParams prmPrint = toolbarActivity.getPrintParams(intent);
                                prmPrint.uri = Uri.fromFile(new File(pdfPathLocal));
                                intent.putExtra("params.PRINT", prmPrint);

                                MiscParams prmMisc = toolbarActivity.getMiscParams(intent);
                                prmMisc.enabled = true;
                                prmMisc.paperSize = paperSizeLocal;
                                intent.putExtra("params.MISC", prmMisc);

                                toolbarActivity.startActivity(intent);
                                CNDECaptureReviseFragment.this.getActivity().finish();
                            }
                        }
                    }
                }
            }
        }

        /**
         * 処理の中断を行います。
         */
        @Override
        public void onCancelled(String tag) {
            // Cancelling releases busy, detaches and cancels the save task queued under
            // CaptureSaveBitmap, and calls a(true) on any creator still held.
            busy = false;
            if (saveTask != null) {
              saveTask.fragment = null;
              saveTask = null;
            }

            TaskExecutor.cancel("CaptureSaveBitmap", false);
            if (pdfCreator != null) {
                pdfCreator.a(true);
                pdfCreator = null;
            }
        }
    }

    /**
     *
     * エラーダイアログのリスナー。
     *
     */
    public class ErrorDialogListener extends BaseDialogListener
            implements CNDEAlertDialog.AlertDialogListener {

        // ------------------------------------------------------------------------
        // 公開メソッド
        // ------------------------------------------------------------------------
        /**
         * コンストラクタ。
         */
        public ErrorDialogListener() {
        }

        // ------------------------------------------------------------------------
        // AlertDialogListener
        // ------------------------------------------------------------------------

        /**
         * ダイアログの表示前イベント。
         */
        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        /**
         * Only the two save error tags set StateFlags flag 8 and finish the activity. Because &&
         * binds tighter than ||, the test means a non-null tag equal to either string. busy is
         * released for every tag.
         */
        @Override
        public void onClosed(String tag, int buttonKey) {

            if (tag != null && tag.equals("CAPTURE_SAVE_ERROR_TAG")
                    || tag != null && tag.equals("CAPTURE_SAVE_MEMORY_ERROR_TAG")) {
                StateFlags.set(8, true);
                if (CNDECaptureReviseFragment.this.getActivity() != null) {
                    CNDECaptureReviseFragment.this.getActivity().finish();
                }
            }
            busy = false;
        }
    }

}
