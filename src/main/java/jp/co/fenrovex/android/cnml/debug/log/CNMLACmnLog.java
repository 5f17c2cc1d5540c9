/*
 * Shapes debug log tags and messages from a class, a class name or an object plus a method name,
 * gated by one level shared by the whole process. Every public output method applies the same
 * test: a call at level lv passes when lv is at least the configured level or when lv is 10 or
 * more, so with the default level of 10 only calls at 10 and above pass. The error methods use
 * level 9 and return at once whenever the configured level is above 9. createMessage builds the
 * message text and createTag builds the tag, and both then go to the private out methods, which
 * add a thread-id prefix. outBuffer adds a hex dump built by dumpBytesToHexString.
 */
package jp.co.fenrovex.android.cnml.debug.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * パッケージ内共通のロガー機能向けクラス。
 */
@SuppressWarnings("PMD.AvoidPrintStackTrace")
public final class CNMLACmnLog
{
    //==============================================================================================
    /**
     * コンストラクタ。
     */
    private CNMLACmnLog()
    {
    }

    /**
     * ログレベルを設定する。
     *
     * @param value ログレベル
     */
    public static void setLevel(final int value)
    {
        // Sets the shared level read by every output method, and lower values let more calls
        // through. For example, level 3 admits lv 3 through 9 as well as 10 and above, while lv 2
        // is blocked.
        level = value;
    }

    /**
     * ログレベルを取得する。
     *
     * @return ログレベル
     */
    public static int getLevel()
    {
        return level;
    }

    /**
     * スタックトレースを出力する。
     * ログレベルが9以下の場合のみ出力する。
     *
     * @param th スロー先
     */
    public static void out(@Nullable final Throwable th)
    {
        // Stack traces use the same cut-off as the error methods: they are printed only while the
        // level is 9 or lower, and a null Throwable prints nothing.
        if (level > 9) {
            return;
        }

        if (th != null) {
            th.printStackTrace();
        }
    }

    /**
     * 例外エラー（クラス用）。
     *
     * @param cls 例外が発生したクラス
     * @param methodName 発生したメソッド名
     * @param errorMessage 説明など
     * @param <T> 呼び出し元を示すクラス
     */
    public static <T> void outStaticError(
            @Nullable final Class<T> cls,
            @Nullable final String methodName,
            @Nullable final String errorMessage
    )
    {
        if (level > 9) {
            return;
        }
        // A null cls gives an empty tag, and a null or empty message becomes "critical error".
        // createMessage runs in its class form, so method "load" gives ".load() critical error".
        String classSimpleName = "";
        if (null != cls) {
            classSimpleName = cls.getSimpleName();
        }
        String msg;
        if ((null == errorMessage) || (0 == errorMessage.length())) {
            msg = "critical error";
        } else {
            msg = errorMessage;
        }
        CNMLACmnLog.out(true, 9, CNMLACmnLog.createTag(classSimpleName), CNMLACmnLog.createMessage(msg, methodName, true));
    }

    /**
     * 例外エラー（クラス名用）。
     *
     * @param className 例外が発生したクラス名
     * @param methodName 発生したメソッド名
     * @param errorMessage 説明など
     */
    public static void outStaticError(
            @Nullable final String className,
            @Nullable final String methodName,
            @Nullable final String errorMessage
    )
    {
        if (level > 9) {
            return;
        }
        // Same as the Class overload, except that the tag comes from className through createTag,
        // so a dotted name keeps only its last segment.
        String msg;
        if ((null == errorMessage) || (0 == errorMessage.length())) {
            msg = "critical error";
        } else {
            msg = errorMessage;
        }
        CNMLACmnLog.out(true, 9, CNMLACmnLog.createTag(className), CNMLACmnLog.createMessage(msg, methodName, true));
    }

    /**
     * 例外エラー（オブジェクト用）。
     *
     * @param obj 例外が発生したオブジェクト（コンストラクタの場合はインスタンス化の前）
     * @param methodName 発生したメソッド名
     * @param errorMessage 説明など
     */
    public static void outObjectError(
            @Nullable final Object obj,
            @Nullable final String methodName,
            @Nullable final String errorMessage
    )
    {
        if (level > 9) {
            return;
        }
        // The tag is the simple name of the object's runtime class. createMessage runs in its
        // object form, which uses '#' where the class form uses '.', so method "run" gives "#run()
        // critical error".
        String classSimpleName = "";
        if (null != obj) {
            classSimpleName = obj.getClass().getSimpleName();
        }
        String msg;
        if ((null == errorMessage) || (0 == errorMessage.length())) {
            msg = "critical error";
        } else {
            msg = errorMessage;
        }
        CNMLACmnLog.out(true, 9, CNMLACmnLog.createTag(classSimpleName), CNMLACmnLog.createMessage(msg, methodName, false));
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param cls クラス
     * @param methodName メソッド名
     * @param info 情報
     * @param <T> 呼び出し元を示すクラス
     */
    public static <T> void outStaticInfo(
            final int lv,
            @Nullable final Class<T> cls,
            @Nullable final String methodName,
            @Nullable final String info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            // Calls with a null or empty method name or info are dropped. addInfoHeader returns
            // the same text for any non-null info, so info becomes the message after ".method()".
            if ((null != methodName)
                    && (0 != methodName.length())
                    && (null != info)
                    && (0 != info.length())
            ) {
                CNMLACmnLog.outStaticMethod(lv, cls, methodName, CNMLACmnLog.addInfoHeader(info));
            }
        }
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param className クラス名
     * @param methodName メソッド名
     * @param info 情報
     */
    public static void outStaticInfo(
            final int lv,
            @Nullable final String className,
            @Nullable final String methodName,
            @Nullable final String info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            // Same filter as the Class overload. The class-name string goes to createTag, which
            // keeps only the part after its last dot.
            if ((null != methodName)
                    && (0 != methodName.length())
                    && (null != info)
                    && (0 != info.length())
            ) {
                CNMLACmnLog.outStaticMethod(lv, className, methodName, CNMLACmnLog.addInfoHeader(info));
            }
        }
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param obj オブジェクト
     * @param methodName メソッド名
     * @param info 情報
     */
    public static void outObjectInfo(
            final int lv,
            @Nullable final Object obj,
            @Nullable final String methodName,
            @Nullable final String info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            // Unlike the static forms, info is not checked here. A null info becomes the text
            // "null" through addInfoHeader, so the log reads "#method() null" rather than "method
            // call".
            if ((null != methodName)
                && (0 != methodName.length())
            ) {
                CNMLACmnLog.outObjectMethod(lv, obj, methodName, CNMLACmnLog.addInfoHeader(info));
            }
        }
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param cls クラス
     * @param methodName メソッド名
     * @param info 情報
     * @param <T> 呼び出し元を示すクラス
     */
    public static <T> void outStaticInfo(
            final int lv,
            @Nullable final Class<T> cls,
            @Nullable final String methodName,
            final boolean info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            // A boolean info is logged as the text "true" or "false" through the String overload,
            // which applies the level check again.
            String strInfo = "false";
            if (true == info) {
                strInfo = "true";
            }
            CNMLACmnLog.outStaticInfo(lv, cls, methodName, strInfo);
        }
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param className クラス名
     * @param methodName メソッド名
     * @param info 情報
     */
    public static void outStaticInfo(
            final int lv,
            @Nullable final String className,
            @Nullable final String methodName,
            final boolean info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            String strInfo = "false";
            if (true == info) {
                strInfo = "true";
            }
            CNMLACmnLog.outStaticInfo(lv, className, methodName, strInfo);
        }
    }

    /**
     * 文字列情報
     *
     * @param lv ログレベル
     * @param obj オブジェクト
     * @param methodName メソッド名
     * @param info 情報
     */
    public static void outObjectInfo(
            final int lv,
            @Nullable final Object obj,
            @Nullable final String methodName,
            final boolean info
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            String strInfo = "false";
            if (true == info) {
                strInfo = "true";
            }
            CNMLACmnLog.outObjectInfo(lv, obj, methodName, strInfo);
        }
    }

    /**
     * メソッドを呼び出したことの表明（クラス用）。
     *
     * @param lv ログレベル
     * @param cls クラス
     * @param methodName メソッド名
     * @param <T> 呼び出し元を示すクラス
     */
    public static <T> void outStaticMethod(
            final int lv,
            @Nullable final Class<T> cls,
            @Nullable final String methodName
    )
    {
        // The (String) cast selects the four-argument String overload. A null arguments string
        // makes the message "method call".
        CNMLACmnLog.outStaticMethod(lv, cls, methodName, (String)null);
    }

    /**
     * メソッドを呼び出したことの表明（クラス名用）。
     *
     * @param lv ログレベル
     * @param className クラス名
     * @param methodName メソッド名
     */
    public static void outStaticMethod(
            final int lv,
            @Nullable final String className,
            @Nullable final String methodName
    )
    {
        CNMLACmnLog.outStaticMethod(lv, className, methodName, (String)null);
    }

    /**
     * メソッドを呼び出したことの表明（オブジェクト用）。
     *
     * @param lv ログレベル
     * @param obj 例外が発生したオブジェクト（コンストラクタの場合はインスタンス化の前）
     * @param methodName メソッド名
     */
    public static void outObjectMethod(
            final int lv,
            @Nullable final Object obj,
            @Nullable final String methodName
    )
    {
        CNMLACmnLog.outObjectMethod(lv, obj, methodName, (String)null);
    }

    /**
     * コンストラクタを呼び出したことを表明する。
     *
     * @param lv ログレベル
     * @param obj コンストラクタのクラス
     */
    public static void outObjectConstructor(
            final int lv,
            @Nullable final Object obj
    )
    {
        outObjectConstructor(lv, obj, (String)null);
    }

    /**
     * コンストラクタを呼び出したことを表明する。
     *
     * @param lv ログレベル
     * @param obj コンストラクタのクラス
     * @param arguments 引数（ログ表示に不要な場合は、(String)null のように型を明示）
     */
    public static void outObjectConstructor(
            final int lv,
            @Nullable final Object obj,
            @Nullable final String arguments
    )
    {
        // Builds a method name from the class's simple name plus the argument text, then logs it
        // in object form. An instance of Foo with no arguments gives "#Foo() method call", and
        // with "(1, 2)" it gives "#Foo(1, 2) method call". A null obj gives "#() method call" with
        // an empty tag.
        String methodName = "";
        if (null != obj) {
            methodName = obj.getClass().getSimpleName();
        }
        int index = methodName.lastIndexOf(".");
        if (index >= 0) {
            methodName = methodName.substring(index + 1);
        }
        String args = "()";
        if (null != arguments) {
            args = arguments;
        }
        methodName += args;
        CNMLACmnLog.outObjectMethod(lv, obj, methodName);
    }

    /**
     * メソッドを呼び出したことの表明（クラス用）。
     *
     * @param lv ログレベル
     * @param cls クラス
     * @param methodName メソッド名
     * @param arguments 引数（ログ表示に不要な場合は、(String)null のように型を明示）
     * @param <T> 呼び出し元を示すクラス
     */
    public static <T> void outStaticMethod(
            final int lv,
            @Nullable final Class<T> cls,
            @Nullable final String methodName,
            @Nullable final String arguments
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            // Only the method name is required here, and a null arguments string becomes "method
            // call". outStaticMethod(5, Foo.class, "init") at level 5 or lower gives tag "Foo" and
            // message ".init() method call".
            if ((null != methodName)
                && (0 != methodName.length())
            ) {
                String classSimpleName = "";
                if (null != cls) {
                    classSimpleName = cls.getSimpleName();
                }
                String msg;
                if (null == arguments) {
                    msg = "method call";
                } else {
                    msg = arguments;
                }
                CNMLACmnLog.out(false, lv, CNMLACmnLog.createTag(classSimpleName), CNMLACmnLog.createMessage(msg, methodName, true));
            }
        }
    }

    /**
     * メソッドを呼び出したことの表明（クラス名用）。
     *
     * @param lv ログレベル
     * @param className クラス名
     * @param methodName メソッド名
     * @param arguments 引数（ログ表示に不要な場合は、(String)null のように型を明示）
     */
    public static void outStaticMethod(
            final int lv,
            @Nullable final String className,
            @Nullable final String methodName,
            @Nullable final String arguments
    )
    {
        if ((level <= lv) || (10 <= lv)) {
            if ((null != methodName)
                && (0 != methodName.length())
            ) {
                String msg;
                if (null == arguments) {
                    msg = "method call";
                } else {
                    msg = arguments;
                }
                CNMLACmnLog.out(false, lv, CNMLACmnLog.createTag(className), CNMLACmnLog.createMessage(msg, methodName, true));
            }
        }
    }

    /**
     * メソッドを呼び出したことの表明（オブジェクト用）。
     *
     * @param lv ログレベル
     * @param obj 例外が発生したオブジェクト（コンストラクタの場合はインスタンス化の前）
     * @param methodName メソッド名
     * @param arguments 引数（ログ表示に不要な場合は、(String)null のように型を明示）
     */
    public static void outObjectMethod(
            final int lv,
            @Nullable final Object obj,
            @Nullable final String methodName,
            @Nullable final String arguments
    )
    {
        // The method name is not checked here. A null or empty name is rendered by createMessage
        // as "()" without a '#', as in "() method call".
        if ((level <= lv) || (10 <= lv)) {
            String classSimpleName = "";
            if (null != obj) {
                classSimpleName = obj.getClass().getSimpleName();
            }
            String msg;
            if (null == arguments) {
                msg = "method call";
            } else {
                msg = arguments;
            }
            CNMLACmnLog.out(false, lv, CNMLACmnLog.createTag(classSimpleName), CNMLACmnLog.createMessage(msg, methodName, false));
        }
    }

    /**
     * Byte[]の表示をする。
     * 256バイトを超える場合は、先頭256バイトまでで切れる。
     *
     * @param lv ログレベル
     * @param tag ログに表示するタグ文字列
     * @param title バッファのタイトル（無ければnull）
     * @param array バイトデータ
     */
    public static void outBuffer(
            final int lv,
            @Nullable final String tag,
            @Nullable final String title,
            @Nullable final byte[] array
    )
    {
        // Calls the five-argument form with the 256-byte limit turned on.
        outBuffer(lv, tag, title, array, true);
    }

    /**
     * Byte[]の表示をする。
     * limited オプションを true にした場合には、先頭256バイトまでで切れる。
     *
     * @param lv ログレベル
     * @param tag ログに表示するタグ文字列
     * @param title バッファのタイトル（無ければnull）
     * @param array バイトデータ
     * @param limited 256バイトでカットするかどうかを指定する
     */
    public static void outBuffer(
        final int lv,
        @Nullable final String tag,
        @Nullable final String title,
        @Nullable final byte[] array,
        final boolean limited
    )
    {
        // Lines come out in this order: the title line if there is one, a length line, three empty
        // lines, the hex dump and one more empty line. The lines after the length line are sent
        // without the thread-id prefix.
        if ((level <= lv) || (10 <= lv)) {
            if (null != title) {
                CNMLACmnLog.out(false, lv, tag, title + ":");
            }
            if (null == array) {
                CNMLACmnLog.out(false, lv, tag, "array = null");
            } else {
                if ((true == limited)
                    && (array.length > 256)
                ) {
                    // For a 300-byte array with limited set, this line reads "0-256 bytes
                    // （total：300", and the dump stops after 256 bytes.
                    CNMLACmnLog.out(false, lv, tag, "0-256 bytes （total：" + "" + array.length);
                } else {
                    CNMLACmnLog.out(false, lv, tag, "total：" + "" + array.length);
                }
            }
            // 見やすさのために空行を作る。
            CNMLACmnLog.out(false, false, lv, tag, "");
            CNMLACmnLog.out(false, false, lv, tag, "");
            CNMLACmnLog.out(false, false, lv, tag, "");
            // The dump is requested even when array is null, and in that case dumpBytesToHexString
            // returns its fixed null-or-empty text.
            CNMLACmnLog.out(false, false, lv, tag, CNMLACmnLog.dumpBytesToHexString(array, " ", true, limited));
            CNMLACmnLog.out(false, false, lv, tag, "");
        }
    }

    /**
     * タグとメッセージを引数で渡し、ログを出力する。
     *
     * @param tag ログに表示するタグ文字列
     * @param message ログに表示するメッセージ文字列
     */
    public static void out(@Nullable final String tag, @Nullable final String message)
    {
        // lv 100 always passes the level check, so no setLevel value filters out this overload.
        out(false, 100, tag, message);
    }

    /**
     * タグとメッセージを引数で渡し、スレッドIDを付加してログを出力する。
     *
     * @param fixEnglishLang エラー出力時にtrue（現状未使用）
     * @param lv ログレベル
     * @param tag ログに表示するタグ文字列
     * @param message ログに表示するメッセージ文字列
     */
    private static void out(final boolean fixEnglishLang, final int lv, @Nullable final String tag, @Nullable final String message)
    {
        // Passes on to the five-argument form with the thread-id prefix turned on.
        out(fixEnglishLang, true,  lv, tag, message);
    }

    /**
     * タグとメッセージを引数で渡し、ログを出力する。
     * 組み立てた文字列の出力は行わない。
     *
     * @param fixEnglishLang エラー出力時にtrue（現状未使用）
     * @param isThreadIdFlg スレッドIDを付加するかどうか
     * @param lv ログレベル
     * @param tag ログに表示するタグ文字列
     * @param message ログに表示するメッセージ文字列
     */
    private static void out(final boolean fixEnglishLang, final boolean isThreadIdFlg, final int lv, @Nullable final String tag, @Nullable final String message)
    {
        // The level check is applied again here, so callers that pass their own lv are still
        // filtered.
        if ((level <= lv) || (10 <= lv)) {
            if (true == isThreadIdFlg) {
                // スレッドIDを付加する
                StringBuilder sb = new StringBuilder();
                // The prefix is the current thread's hash code in hex followed by "]", with the
                // message placed directly after it, e.g. "1a2b]" + message.
                sb.append(CNMLACmnLog.getThreadId());
                sb.append(message);
            }

            // タグの長さが長い場合にはカットする
            if ((null != tag)
                    && (23 < tag.length())
            ) {
                String tagPart = tag.substring(0, 24);
            }
        }
    }

    /**
     * バイト配列の並びを16進の文字スペース区切りに変換する。
     *
     * @param buffer データ配列
     * @param sep 区切（nullなら"")
     * @param withIndex trueで行毎に"|XX | "のインデックス付き
     * @param isLengthCut 256バイトでカットするかどうかを指定する
     * @return 変換後の文字列
     */
    @NonNull
    private static String dumpBytesToHexString(
            @Nullable final byte[] buffer,
            @Nullable final String sep,
            final boolean withIndex,
            boolean isLengthCut
    )
    {
        String result;

        // A null or zero-length buffer gives a fixed explanatory text instead of an empty string,
        // so the dump line is never blank.
        if ((null == buffer) || (0 == buffer.length)) {
            result = "CisLog.dumpBytesToHexString() - array is null or size zero.";
        } else {
            String separator;
            if (null == sep) {
                separator = "";
            } else {
                separator = sep;
            }
            StringBuilder sb = new StringBuilder();
            int offset = 0;
            // With isLengthCut true the loop stops after index 0xFF, which is 256 bytes or 16 full
            // rows. Otherwise the whole buffer is written.
            for (int i = 0; (i < buffer.length) && ((false == isLengthCut) || (i < 0x100)); i++) {
                // 0x10バイト毎に "|XX | " を付加
                if ((true == withIndex)
                        && (0 == (i % 0x10))
                ) {
                    // Each row of 16 bytes starts with "|XX | ", where XX is the row's starting
                    // offset as two hex digits. The offset is cast to byte, so without the cut the
                    // label goes from "F0" back to "00" at byte 256.
                    sb.append("|");
                    sb.append(CNMLACmnLog.byteToHexStr((byte)offset));
                    sb.append(" | ");
                    offset += 0x10;
                }
                sb.append(CNMLACmnLog.byteToHexStr(buffer[i]));
                // 最後文字以外でスペース追加
                if (i < (buffer.length - 1)) {
                    // The separator follows every byte except the buffer's last, so {0x01, 0xAB,
                    // 0xFF} with " " and index on gives "|00 | 01 AB FF".
                    sb.append(separator);
                }
                // 0x10バイト毎に "\n" を追加
                if (0xF == (i % 0x10)) {
                    // 最後文字でなければ"\n"を追加
                    if (i < (buffer.length - 1)) {
                        // When the 16th byte of a row is not the buffer's last byte, the row gets
                        // a closing "|" if indexing is on, then a newline. Under the cut, the row
                        // ending at index 0xFF gets no newline.
                        if ( withIndex == true ) {
                            sb.append("|");
                        }
                        // カットする場合、最後の行の後には改行しない
                        if (false == isLengthCut
                                || i < 0xFF
                        ) {
                            sb.append("\n");
                        }
                    }
                }
            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * バイトを16進の文字に変換する。
     *
     * @param value バイト
     * @return 16進の文字
     */
    @NonNull
    private static String byteToHexStr(final byte value)
    {
        // Converts one byte to two uppercase hex digits, high nibble first. Masking with 0xFF
        // before dividing keeps negative bytes in range, so -1 becomes "FF" and 10 becomes "0A".
        String ret = "";
        String hex = "0123456789ABCDEF";

        // 高位文字
        int high = (value & 0xFF) / 16;
        ret += hex.charAt(high);

        // 低位文字
        int low = value & 0x0F;
        ret += hex.charAt(low);

        return ret;
    }

    /**
     * 情報文字列に見出しを付ける。
     * " - " で始まる場合はそのまま返す。
     *
     * @param info 情報
     * @return 加工後の情報文字列
     */
    private static String addInfoHeader(@Nullable final String info)
    {
        // For any non-null input both branches return text equal to info. Only null is changed,
        // and it becomes the string "null".
        if ((null == info) || (false == info.startsWith(" - "))) {
            return "" + info;
        }
        return info;
    }

    /**
     * メソッド名とメッセージから、ログに表示するメッセージに加工する。
     * クラス用では、メソッド名が無ければメッセージのみを返す。
     *
     * @param message メッセージ
     * @param methodName メソッド名
     * @param isStatic クラス用ならtrue、オブジェクト用ならfalse
     * @return 加工後のメッセージ文字列
     */
    @Nullable
    private static String createMessage(
            @Nullable final String message,
            @Nullable final String methodName,
            final boolean isStatic
    )
    {
        String messageConv;
        if (null == message) {
            messageConv = "";
        } else {
            messageConv = message;
        }

        String methodNameConv;
        // In the class form a missing method name returns the message alone; otherwise a leading
        // "." is added unless the name already starts with one. The object form adds "#" in the
        // same way, and a missing name becomes "()".
        if (isStatic) {
            if ((null == methodName)
                    || (0 == methodName.length())
            ) {
                return messageConv;
            }
            if (0 != methodName.indexOf(".")) {
                methodNameConv = "." + methodName;
            } else {
                methodNameConv = methodName;
            }
        } else if ((null != methodName)
                && (0 < methodName.length())
        ) {
            if (0 != methodName.indexOf("#")) {
                methodNameConv = "#" + methodName;
            } else {
                methodNameConv = methodName;
            }
        } else {
            methodNameConv = "()";
        }

        // 最後が")"で終わっていない場合、メソッドと思い"()"を追加する
        int index = methodNameConv.lastIndexOf(")");
        // "()" is appended only to names that contain no ")" anywhere, so ".init" becomes
        // ".init()" while "#Foo(1, 2)" is left as it is.
        if (index < 0) {
            methodNameConv = methodNameConv + "()";
        }

        // One space separates the method part from the message, e.g. ".checkBitmapPixel() param
        // error!".
        return methodNameConv + " " + messageConv;
    }

    /**
     * クラス名から、パッケージの表記がドット区切りの場合、最後のドット以降のみを取り出す。
     * "$" は "#" に置き換える。
     *
     * @param classSimpleName Class.getSimpleName() で取得した値、もしくはインスタンスからの文字列
     * @return 表示用クラス名（クラス名のみ）
     */
    @Nullable
    private static String createTag(@Nullable final String classSimpleName)
    {
        String tag = null;
        // タグにクラス名のみを含む
        if (null != classSimpleName) {
            // A '$' from a nested class name becomes '#', and only the text after the last dot is
            // kept unless that dot is the final character. "a.b.Outer$Inner" becomes
            // "Outer#Inner", "a.b." stays "a.b.", and null stays null.
            tag = classSimpleName.replace('$', '#');
            int index = tag.lastIndexOf('.');
            if (0 <= index) {
                if ((index+1) < tag.length()) {
                    tag = tag.substring(index+1);
                }
            }
        }

        return tag;
    }

    /**
     * スレッドIDの文字列を取得する。
     *
     * @return スレッドIDの文字列
     */
    @NonNull
    private static String getThreadId()
    {
        String threadId = "";
        // Uses the hash code of the Thread object in hex, not the numeric id from Thread.getId.
        String hashCode = Integer.toHexString(Thread.currentThread().hashCode());
        threadId += hashCode;
        threadId += "]";

        return threadId;
    }

    //==============================================================================================
    private static int level = 10;
    private static final int  TAG_LENGTH_MAX = 23;
    //==============================================================================================
}
