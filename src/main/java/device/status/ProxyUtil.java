/*
 * Resolves the proxy host and port for a URL, preferring the static override strings and otherwise
 * asking the default ProxySelector. proxyHost and proxyPortNumber each call selectProxy on their
 * own and use only the first proxy it returns. Both return an empty string, never null, when
 * nothing applies. These methods read neither proxyEnabled nor the credential fields.
 */
package device.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * プロキシ操作に関わるUtilityクラス.
 * <p>
 * プロキシ環境の場合に、プロキシの設定を上書きデータも含めて提供する.
 */
public final class ProxyUtil {

    /** プロキシ環境状態(true/false) */
    public static boolean proxyEnabled;
    /** プロキシの上書きホスト名 */
    public static String overrideHost = "";
    /** プロキシの上書きポート番号 */
    public static String overridePort = "";
    /** プロキシ認証用のユーザ名 */
    public static String proxyUser = "";
    /** プロキシ認証用のパスワード */
    public static String proxyPassword = "";

    /**
     * URLに対するプロキシのホスト名取得.
     * <ul>
     * <li>上書きホスト名が設定されている場合、上書きされたホスト名を返す</li>
     * <li>プロキシ環境が設定された状態の場合、転送先URLに対するプロキシのホスト名を返す.</li>
     * <li>プロキシ環境になっていないまたは定義情報が無い場合、空文字を返す.</li>
     * </ul>
     *
     * @param url URL文字列
     * @return プロキシのホスト名または空文字
     */
    @NonNull
    public static String proxyHost(@Nullable final String url) {
        String host = "";
        // A non-empty overrideHost is returned as it is, without consulting the selector or the
        // URL.
        if (CNMLJCmnUtil.isEmpty(overrideHost)) {
            Proxy proxy = selectProxy(url);
            // A DIRECT proxy such as Proxy.NO_PROXY has a null address, so the instanceof check
            // fails and the empty string is kept.
            if (proxy != null && proxy.address() instanceof InetSocketAddress) {
                // 環境設定のプロキシを設定
                String proxyHost = ((InetSocketAddress) proxy.address()).getHostName();
                if (proxyHost != null) {
                    host = proxyHost;
                }
            }
        } else {
            host = overrideHost;
        }
        return host;
    }

    /**
     * URLに対するプロキシのポート番号取得.
     * <ul>
     * <li>上書きポート番号が設定されている場合、上書きされたポート番号を返す</li>
     * <li>プロキシ環境が設定された状態の場合、転送先URLに対するプロキシのポート番号を返す.</li>
     * <li>プロキシ環境になっていないまたは定義情報が無い場合、空文字を返す.</li>
     * </ul>
     *
     * @param url URL文字列
     * @return プロキシのポート番号または空文字
     */
    @NonNull
    public static String proxyPortNumber(@Nullable final String url) {
        String port = "";
        if (CNMLJCmnUtil.isEmpty(overridePort)) {
            Proxy proxy = selectProxy(url);
            if (proxy != null && proxy.address() instanceof InetSocketAddress) {
                // ポート番号0は未設定として扱う
                String proxyPort = String.valueOf(((InetSocketAddress) proxy.address()).getPort());
                // A proxy at port 8080 yields "8080", while one at port 0 yields "".
                if (!"0".equals(proxyPort)) {
                    port = proxyPort;
                }
            }
        } else {
            port = overridePort;
        }
        return port;
    }

    /**
     * URLに対するプロキシから適用可能なプロキシを取得.
     * 
     * @param url URL文字列
     * @return 適用可能なプロキシ
     */
    @Nullable
    public static Proxy selectProxy(@Nullable final String url) {
        Proxy p = null;
        if (url != null) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            }
            if (uri != null) {
                List<Proxy> proxy = null;
                try {
                    proxy = ProxySelector.getDefault().select(uri);
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                }
                if (!CNMLJCmnUtil.isEmpty(proxy)) {
                    // Only the first proxy in the selector's list is used, and later entries are
                    // ignored.
                    p = proxy.get(0);
                }
            }
        }
        return p;
    }
}
