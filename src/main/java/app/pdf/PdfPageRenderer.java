/*
 * Copies a PDF from a content URI into a temporary file, opens it, and drives the renderer to turn
 * its pages into JPEG files in a caller-chosen folder under AppStorage.tempDir. One of the two
 * open methods must succeed before renderWhole or renderPages, because those read document and
 * renderTarget; each render method sets outputDir before starting the renderer. The renderer
 * reports back through renderNotifyCallback, which writes each delivered image buffer to a new
 * .jpg file, records its URI in outputUris and forwards progress to the Listener. The cancelled
 * flag gates listener calls and the callback's return value.
 */
package app.pdf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.MimeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.genie.GenieDefine;
import jp.co.fenrovex.android.genie.GenieRender;
import jp.co.fenrovex.android.genie.MediaInchBox;
import jp.co.fenrovex.android.genie.NotifyCallback;
import jp.co.fenrovex.android.genie.PrintSize;
import jp.co.fenrovex.android.genie.RenderSettings;
import jp.co.fenrovex.android.genie.RenderTarget;
import jp.co.fenrovex.android.genie.ResourceInAssets;
import jp.co.fenrovex.android.genie.TrimmingBox;
import jp.co.fenrovex.android.genie.pdf.PDFDocument;
import jp.co.fenrovex.android.genie.pdf.PDFException;

/**
 * 端末内のPDFファイルをページ単位でJPEG画像に変換し、
 * 引数で受け取ったフォルダに保存する。
 */
public final class PdfPageRenderer implements NotifyCallback {

    /**
     * レンダリングの進行を通知するためのリスナーです。
     */
    public interface Listener {

        /** 通知種別32を受け取った時 */
        void onPageReady(final int page, final int total);
        /** 中断またはファイル出力の失敗時 */
        void onRenderFinished();

        /** 画像データを受け取った時 **/
        void onRenderProgress(final int page, final int total);

    }

    /**フォントファイルファイル名*/
    public static final String[] fontPaths = new String[]{
            "fonts/DroidSansFallbackFull.ttf",
            "fonts/MTLmr3m.ttf"};

    /**PDFドキュメント*/
    public PDFDocument document;

    /**レンダリングターゲット*/
    public RenderTarget renderTarget;

    /**通知先のリスナー*/
    public final ContextWrapper context;

    /**出力画像の格納ディレクトリ*/
    public String outputDir;

    /**作成したJPEG画像のURI*/
    public final ArrayList<Uri> outputUris;

    /**一時展開したファイルパス*/
    public String outputPath;

    /**キャンセル要求ステータスフラグ*/
    public boolean cancelled;

    /**
     * Set only by openDocumentWithTrim; when non-null, renderWhole builds its print size from this
     * box instead of the fixed default.
     */
    public TrimmingBox trimBox = null;

    /**
     * コンストラクタです。
     *
     * @param context 通知先です。{@link ContextWrapper}を継承したものを指定してください。
     */
    public PdfPageRenderer(final Listener context) {
        // The cast throws ClassCastException unless the listener is also a ContextWrapper;
        // callbacks cast the same object back to Listener.
        this.context = (ContextWrapper) context;
        this.outputUris = new ArrayList<>();
    }

    /**
     * Returns the new file's path, or null when either argument is null or the copy fails; for
     * example, a temp name "x" whose MIME type maps to ".pdf" gives tempDir + "/x.pdf".
     */
    public static String copyToTempFile(@NonNull final ContentResolver resolver, @NonNull final Uri src) {

        // パラメータの正当性をチェックします。
        if (src == null || resolver == null) {
            return null;
        }

        final String path;
        {
            final String name = MimeTypes.newTempName();
            final String mime = MediaFiles.getMimeType(resolver, src);
            final String ext = MimeTypes.getExtensionForMimeType(mime);
            path = AppStorage.tempDir + '/' + name + ext;
        }

        final boolean result;
        {
            final Uri dest = Uri.fromFile(new File(path));
            result = MediaFiles.copyUri(resolver, src, dest);
        }

        return result ? path : null;
    }

    /**
     * Returns -1 when the copy fails and 0 once the render target exists; a PDFException from
     * opening propagates to the caller. outputPath is kept so renderWhole can delete the copy
     * afterwards.
     */
    public final int openDocument(ContentResolver resolver, Uri input, String password) throws PDFException {
        //一時ファイルにコピーしてから開く
        this.outputPath = copyToTempFile(resolver,input);
        if(this.outputPath == null) {
            return -1;
        }
        File tempFile = new File(this.outputPath);

        if(password == null){
            this.document = new PDFDocument(tempFile);
        }else{
            this.document = new PDFDocument(tempFile, password);
        }
        if(this.document == null){
            return -1;
        }

        //レンダリングターゲット生成
        this.renderTarget = RenderTarget.createPDFTarget(this.document);
        return 0;
    }

    /**
     * Same steps as openDocument but with no result code; a failed copy returns before trimBox is
     * stored, so the caller can only tell by document and renderTarget staying unset.
     */
    public final void openDocumentWithTrim(ContentResolver resolver, Uri input, String password, TrimmingBox trim) throws PDFException{
        //一時ファイルにコピーしてから開く
        this.outputPath = copyToTempFile(resolver,input);
        if(this.outputPath == null) {
            return;
        }
        File tempFile = new File(this.outputPath);
        this.trimBox = trim;
        if(password == null){
            this.document = new PDFDocument(tempFile);
        }else{
            this.document = new PDFDocument(tempFile, password);
        }
        if(this.document == null){
            return;
        }

        //レンダリングターゲット生成
        this.renderTarget = RenderTarget.createPDFTarget(this.document);
    }

    /**
     * PDFを一度に全ページ変換します
     * @param outputFolder 出力画像の格納先
     *
     * @return 0:正常, それ以外: エラーコード
     */
    public final int renderWhole(@NonNull final Context context, @NonNull final String outputFolder) {

        // パラメータの正当性をチェックします。
        if (context == null || outputFolder == null || !outputFolder.startsWith(AppStorage.tempDir)) {
            // Rejected parameters return this fixed code. The folder test is a plain string-prefix
            // match on AppStorage.tempDir.
            return 100663296;
        }

        // Must be set before startRender, because renderNotifyCallback writes every image into
        // this folder.
        this.outputDir = outputFolder;

        final PrintSize inputSize;
        // Without a trim box the default print size is used; with one, the whole document is
        // cropped to that box at 300.
        if(this.trimBox == null) {
            inputSize = new PrintSize(1, 300,false,false);
        }else{
            inputSize = new PrintSize(300, this.trimBox);
        }
        final RenderSettings inputData = new RenderSettings(inputSize, "");
        final ResourceInAssets res = new ResourceInAssets(
                context.getAssets(), fontPaths,
                "icc/CNZSRGBC.icc", "icc/CNZJPNA1.icc");

        final GenieRender renderer = new GenieRender(
                context, this, this.renderTarget, inputData, res);

        // A non-zero start result returns the renderer's first error code, or the fixed fallback
        // when it reports none.
        if (renderer.startRender() != 0) {
            int[] errs = renderer.getErrorCodes();
            if (errs != null && errs.length > 0) {
                return errs[0];
            }
            return 83886080;
        }

        //一時展開したファイルを削除
        try {
            // Removes the temporary copy made by the open method; any exception here is swallowed,
            // so a successful render still returns 0.
            Uri tempFile = Uri.fromFile(new File(this.outputPath));
            ContentResolver resolver = context.getContentResolver();
            MediaFiles.deleteUri(resolver, tempFile);
        }catch(Exception e){
            e.toString();
        }

        return 0;
    }

    /**
     * PDFのページ単位で変換します
     * @param outputFolder 出力画像の格納先
     * @param array PDFの切り取り範囲（要素数4）
     *
     * @return 0:正常, -1:ページ情報の取得失敗, それ以外: エラーコード
     */
    public final int renderPages(@NonNull final Context context, @NonNull final String outputFolder, @NonNull final int[] array) {

        // パラメータの正当性をチェックします。
        if (array == null || array.length != 4 || context == null || outputFolder == null || !outputFolder.startsWith(AppStorage.tempDir)) {
            return 100663296;
        }

        this.outputDir = outputFolder;

        // document must already be open; a null document throws here.
        final int NumOfPages = this.document.getNumPages();
        int i = 0;
        List<MediaInchBox> pdfInfo;

        try {
            // One media box per page, read by the same 0-based index as the loop counter.
            pdfInfo = this.document.getMediaInchBoxAllPages();
        }catch(PDFException e){
            return -1;
        }

        TrimmingBox trim;
        // The four crop values are reordered by page orientation: with array {a,b,c,d} a portrait
        // page gets (a,c,b,d) and a landscape page (height < width) gets (d,b,a,c).
        while(i < NumOfPages) {

            // 画像の縦横チェック
            if(pdfInfo.get(i).getHeight() < pdfInfo.get(i).getWidth()){
                // 横向き画像
                trim = new TrimmingBox(
                        array[3],
                        array[1],
                        array[0],
                        array[2]
                );
            }else{
                // 縦向き画像
                trim = new TrimmingBox(
                        array[0],
                        array[2],
                        array[1],
                        array[3]
                );
            }

            final PrintSize inputSize = new PrintSize(300, trim);

            final RenderSettings inputData;
            // Both branches advance i before building the page string, so pages are named 1-based:
            // i = 0 renders "1", the next pass renders "2".
            if(i == 0){
                // ページ番号は1開始
                inputData = new RenderSettings(inputSize, "" + ++i);
            }else{
                i++;
                inputData = new RenderSettings(inputSize, "" + i);
            }

            final ResourceInAssets res = new ResourceInAssets(
                    context.getAssets(), fontPaths,
                    "icc/CNZSRGBC.icc", "icc/CNZJPNA1.icc");

            // A new renderer is built for every page, each sending its images to the same
            // outputDir through this object.
            final GenieRender renderer = new GenieRender(
                    context, this, this.renderTarget, inputData, res);

            // The first failing page ends the loop; images from earlier pages stay written and
            // listed in outputUris.
            if (renderer.startRender() != 0) {
                int[] errs = renderer.getErrorCodes();
                if (errs != null && errs.length > 0) {
                    return errs[0];
                }
                return 83886080;
            }
        }

        return 0;
    }

    /**
     * The return value tells the renderer whether to go on: false after a write failure or on the
     * finishing notify type, otherwise the negation of cancelled.
     */
    @Override
    public final Boolean renderNotifyCallback(int notifyType, int callbackFlag, int totalDataRecv, ByteBuffer data, Object addonData) {

        //受け取った画像データは、現在時刻をファイル名としたJPEGファイルとして出力フォルダに保存する

        switch(notifyType){
            case 48:
                // Progress is only reported while not cancelled, but the image buffer is still
                // written to disk.
                if (!cancelled) {
                    ((Listener) this.context).onRenderProgress(callbackFlag, totalDataRecv);
                }
                FileOutputStream fos = null;
                try {

                    // The name is the current millisecond time, advanced past any file that
                    // already exists in the output folder.
                    long stamp = System.currentTimeMillis();
                    // If 1000.jpg already exists the next try is 1001.jpg, so images arriving in
                    // the same millisecond get distinct names.
                    while (new File(this.outputDir + '/' + stamp + ".jpg").exists()) {
                        stamp++;
                    }
                    final String filename = this.outputDir + '/' + stamp + ".jpg";
                    fos = new FileOutputStream(filename);
                    //レンダリングされたファイルの出力
                    fos.getChannel().write(data);

                    // The URI is recorded only after the write call returns without an
                    // IOException.
                    this.outputUris.add(Uri.fromFile(new File(filename)));

                } catch (IOException e) {
                    ((Listener) this.context).onRenderFinished();
                    // A write failure notifies the listener and stops rendering; the finally block
                    // still closes the stream.
                    return Boolean.FALSE;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.toString();
                    }
                }
                break;

            case 32:
                // Page-ready notices are forwarded only while not cancelled.
                if (!cancelled) {
                    ((Listener) this.context).onPageReady(callbackFlag, totalDataRecv);
                }
                break;

            // This type notifies the listener even when cancelled and always stops rendering.
            case -536870912:
                ((Listener) this.context).onRenderFinished();
                return Boolean.FALSE;

            case -805306368:
                // The cast throws ClassCastException if addonData is not a Warning.
                GenieDefine.Warning warning = (GenieDefine.Warning) addonData;
                break;
        }

        // For the other notify types the renderer continues until cancelled is set.
        return !cancelled;
    }

}
