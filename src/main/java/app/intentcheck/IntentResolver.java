package app.intentcheck;

import app.platform.PackageManagerHolder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Intent/パッケージの存在確認ロジックを提供するクラス。
 * - URI が渡された場合は VIEW / SEND の Intent 解決で判断
 * - URI で解決できない場合はパッケージの存在を確認
 *
 * このクラスは static メソッドのみを提供するユーティリティです。
 */
public final class IntentResolver {

    /**
     * URI があれば Intent 解決を行い、解決可能なら true を返す。
     * URI が無い（null/空）か解決できない場合は、候補パッケージ群をチェックします。
     *
     * @param pmHolder PackageManager holder
     * @param uri 解釈対象の URI 文字列（null 可）
     * @param packageBlacklist 存在を確認するパッケージ名
     * @return 解決可能な Intent もしくはパッケージが存在する場合に true
     */
    public static boolean canResolveUriOrPackage(PackageManagerHolder pmHolder,
                                                 @Nullable String uri,
                                                 @NonNull String... packageBlacklist) {
        // 1) URI が指定されている場合は解決を試す
        if (!TextUtils.isEmpty(uri)) {
            // Uri.parse does no validation. A malformed string simply fails to resolve below.
            final Uri uriUri = Uri.parse(uri);
            final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uriUri);
            // MATCH_DEFAULT_ONLY counts only activities that a plain startActivity could reach.
            final PackageManager packageManager = pmHolder.packageManager;
            // ACTION_VIEW / ACTION_SEND のいずれかで解決できるかを確認
            if (packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0
                    || packageManager.queryIntentActivities(new Intent(Intent.ACTION_SEND, uriUri), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                // Either action resolving is enough.
                return true;
            }
        }
        // 2) URI で解決できなければパッケージ名でチェック
        for (String eachPackage: packageBlacklist) {
            // The first installed package returns true. An empty list falls through to false.
            try {
                // パッケージが存在すれば解決可能とする（フォールバック）
                pmHolder.packageManager.getPackageInfo(eachPackage, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException ex) {
                // 見つからない場合は次を試す
            }
        }
        // どれも解決できなければ false
        return false;
    }
}
