package jp.co.fenrovex.android.cnml.type;

/**
 * パラメータ値の型.
 */
public enum CNMLClassType {
    STRING, INTEGER
}
