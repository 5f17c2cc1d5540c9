/*
 * Creates a new CCTDigester on every call, so each exchange keeps its own challenge state; the
 * HTTP parameters are ignored.
 */
package jp.co.fenrovex.oip.android.cnps.dc.auth;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

/**
 * デジスト形式の認証スキーム生成
 */
public class CCTDigesterFactory implements AuthSchemeFactory {

    /**
     * 認証用の設定を生成する
     *
     * @param params HTTPパラメータ（未使用）
     * @return 構成オブジェクトを返す
     */
    public AuthScheme newInstance(final HttpParams params) {
        return new CCTDigester();
    }
}
