package app.printer.discovery;

import printer.Printer;

/**
 * 同一プリンタかどうか判定するクラスが実装すべきインターフェイス
 */
public interface AddressMatcher {
    /**
     * マッチするかどうか判定を行う。
     *
     * @param printer プリンタ情報
     * @return 判定結果
     */
    boolean matches(Printer printer);
}
