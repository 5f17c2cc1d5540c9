package proxy;

import android.text.TextUtils;

/**
 * 端末に設定されたプロキシです。
 */
public final class ProxyResolver {

    /** 端末の HTTP プロキシが設定されているか. */
    public static boolean enabled = !TextUtils.isEmpty(System.getProperty("http.proxyHost"));

    private ProxyResolver() {
    }
}
