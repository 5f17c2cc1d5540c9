package conversion;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * 受け取ったUriの内容を印刷元フォルダ（temp/printsource）のファイルにするオペレーション。
 */
public final class ConvertUriOperation extends CNMLOperation {

    public interface Listener {
        /** 変換終了（メインスレッド）。pathsは変換できたファイルのパス */
        void onConvertFinished(@NonNull ConvertUriOperation operation, @NonNull List<String> paths);
    }

    @NonNull
    public final List<Uri> uris;
    /** true:先頭の1件だけを変換する */
    public final boolean single;
    @Nullable
    public Listener listener;

    public ConvertUriOperation(@NonNull List<Uri> uris, boolean single) {
        this.uris = uris;
        this.single = single;
    }

    @Override
    public void run() {
        final ArrayList<String> paths = new ArrayList<>();
        Context context = MyApplication.getAppContext();
        String dir = CNMLPathUtil.getPath(CNMLPathUtil.Key.TEMP_PRINTSOURCE);
        if (context != null && dir != null) {
            int count = single ? Math.min(1, uris.size()) : uris.size();
            for (int i = 0; i < count && !isCanceled(); i++) {
                Uri uri = uris.get(i);
                String name = uri != null ? uri.getLastPathSegment() : null;
                if (name == null) {
                    continue;
                }
                File file = new File(dir, i + "_" + new File(name).getName());
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) {
                        continue;
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    paths.add(file.getPath());
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                    file.delete();
                }
            }
        }
        final Listener current = listener;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onConvertFinished(ConvertUriOperation.this, paths);
                }
            });
        }
    }
}
