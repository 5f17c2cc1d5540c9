package jp.co.fenrovex.oip.android.cnps.dc.utility.log;

/**
 * ログ出力を行うクラスです.<br>
 */
public final class CbioLog {

    /** ログレベル */
    private static int level = CbioLogLevel.DEBUG;

    /**
     * コンストラクタ
     */
    private CbioLog() {

    }

    /**
     * 受け取った文字列の先頭に「 - 」を付与するメソッドです.
     * @param aTask 処理の文字列
     * @return 「 - 」が付与された処理の文字列
     */
    private static String addInfoHeader(final String aTask) {
        String task = aTask;
        if (!task.startsWith(" - ")) {
            task = " - " + task;
        }
        return task;
    }

    /**
     * byte型 → 16進数文字列 変換メソッド<br>
     * @param aByte 変換対象のbyte
     * @return 16進数文字列
     */
    private static String byteToHexStr(final byte aByte) {

        String outMsg = "";

        // 上位4ビットを取り出す
        int intB = aByte & 0x00FF;
        int high = intB / 16;
        if (high < 0 || high >= 16) {
            outStaticInfo(CbioLogLevel.INFO, CbioLog.class.getName(), "byteToHexStr()",
                    "toHexString error :" + high);
            return "";
        }
        int low = intB & 0x000F;

        // 上位の16進数文字を設定
        outMsg = outMsg + "0123456789ABCDEF".charAt(high);

        // 下位の16進数文字を設定
        outMsg = outMsg + "0123456789ABCDEF".charAt(low);

        return outMsg;
    }

    /**
     * クラス名とメソッド名を組み合わせてタグを作成して返します.<br>
     * <br>
     * 形式：
     * <li>static：「クラス名.メソッド名()」
     * <li>オブジェクト：「クラス名#メソッド名()」
     */
    private static String createTag(final String className, final String methodName,
            final boolean isStatic) {
        String classId = className;
        String method = methodName;
        if (isStatic) {
            if (methodName == null || methodName.length() == 0) {
                return null;
            }
            if (method.indexOf(".") != 0) {
                method = "." + method;
            }
        } else {
            classId = className.replace('$', '#');
            // $を#に置換
            if (method == null || method.length() <= 0) {
                method = "()";
            } else if (method.indexOf("#") != 0) {
                method = "#" + method;
            }
        }
        if (method.lastIndexOf(")") < 0) {
            method = method + "()";
        }
        return (classId + method);
    }

    /**
     * バイト配列を１６進数文字列へ変換させるメソッド<br>
     *
     * @param aArray 変換対象配列<br>
     * @param aSeparator 1byte区切り文字
     * @param full true : 行頭にアドレスと区切りを付与する
     * @param disableOver256bytes true : 先頭256bytesまで変換する
     * @return 処理結果文字列
     */
    private static String dumpBytesToHexString(final byte[] aArray, final String aSeparator,
            final boolean full, final boolean disableOver256bytes) {
        byte[] array = aArray;
        String separator = aSeparator;

        // 配列が不正な場合、エラーを返す
        if (array == null || array.length == 0) {
            return "CisLog.dumpBytesToHexString() - array is null or size zero.";
        }

        // セパレータ設定
        if (separator == null) {
            separator = "";
        }

        // 出力先
        StringBuffer sb = new StringBuffer();

        int uAdrs = 0;

        // ループ
        for (int i = 0; i < array.length && (!disableOver256bytes || i < 256); i++) {
            // １バイトの１６進数文字列に変換
            String hex = byteToHexStr(array[i]);

            // 該当カラムが行先頭の場合、先頭に「|アドレス | 」を設定
            if (full) {
                if ((i % 16) == 0) {
                    sb.append("|");
                    byte least = (byte) uAdrs;
                    String addr = byteToHexStr(least) + " | ";
                    sb.append(addr);
                    uAdrs += 16;
                }
            }

            // １バイトの結果文字列を出力先へ格納
            sb.append(hex);

            // 最後の要素でない場合、セパレータを設定
            if ((i < array.length - 1)) {
                sb.append(separator);
            }

            // 該当カラムが１行16Byte目の場合、末尾に「|」を設定し改行
            if ((i % 16) == 15) {
                if (i < array.length - 1) {
                    if (full) {
                        sb.append("|");
                    }
                    if (!disableOver256bytes || i < 255) {
                        sb.append("\n");
                    }
                }
            }
        } // 次へ

        return sb.toString();
    }

    /**
     * 設定されたログレベルを取得します.
     *
     * @return ログレベル
     */
    public static int getLevel() {
        return level;
    }

    /**
     * 現在実行中のスレッドIDを返します.
     *
     * @return String
     */
    private static String getThreadId() {
        return "" + Integer.toHexString(Thread.currentThread().hashCode()) + "]";
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param aMsgId クラス名
     * @param aMsgBody メソッド名
     */
    public static void out(final String aMsgId, final String aMsgBody) {
        out(false, 100,  aMsgId, aMsgBody);
    }

    /**
     * Throwableオブジェクトのスタックトレースを出力します.
     *
     * レベル = ERRORに固定
     */
    public static void out(final Throwable e) {
        if(level > CbioLogLevel.ERROR) {
            return;
        }
        e.printStackTrace();
    }

    /**
     * ログ情報を出力します.<br>
     * <br>
     * 出力書式：
     * <li>レベル = ERROR
     *
     * @param aMsgId クラス名
     * @param aMsgBody メソッド名
     * @param aTask ログに記述するエラー内容を表す文章
     */
    public static void outStaticError(final String aMsgId,
            final String aMsgBody, final String aTask) {

        if(level > CbioLogLevel.ERROR) {
            return;
        }
        // strMsgBodyがNULLでないかチェック
        String strMsgBody = aTask;
        if (strMsgBody == null || strMsgBody.length() == 0) {
            strMsgBody = "critical error";
        }
        out(true, CbioLogLevel.ERROR, createTag(aMsgId, aMsgBody, true),
                strMsgBody);
    }

    /**
     * ログ情報を出力します.<br>
     * <br>
     * 出力書式：
     * <li>レベル = ERROR
     *
     * @param msgId 対象のオブジェクト
     * @param msgBody メソッド名
     * @param task ログに記述するエラー内容を表す文章
     */
    public static void outObjectError(final Object msgId,
            final String msgBody, final String task) {

        if(level > CbioLogLevel.ERROR) {
            return;
        }

        // strMsgBodyがNULLでないかチェック
        String strMsgBody = task;
        if (strMsgBody == null || strMsgBody.length() == 0) {
            strMsgBody = "critical error";
        }

        out(true, CbioLogLevel.ERROR,
                createTag(msgId.getClass().getName(), msgBody, false),
                strMsgBody);
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param logLevel ログレベル
     * @param msgId クラス名
     * @param msgBody メソッド名
     * @param task ログに表示する情報
     */
    public static void outStaticInfo(final int logLevel, final String msgId,
            final String msgBody, final String task) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            return;
        }

        if (msgBody == null || msgBody.length() == 0) {
            return;
        }
        if (task == null || task.length() == 0) {
            return;
        }
        outStaticMethod(logLevel, msgId, msgBody, addInfoHeader(task));
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param logLevel ログレベル
     * @param msgId クラス名
     * @param msgBody メソッド名
     * @param task ログに表示する情報
     */
    public static void outStaticInfo(final int logLevel, final String msgId, final String msgBody,
            final boolean task) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            return;
        }
        String strFlg;
        if (!task) {
            strFlg = "false";
        } else {
            strFlg = "true";
        }
        outStaticInfo(logLevel, msgId, msgBody, strFlg);
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param aLevel ログレベル
     * @param aTaskId クラス名
     * @param aTask メソッド名
     */
    public static void outStaticMethod(final int aLevel, final String aTaskId,
            final String aTask) {
        outStaticMethod(aLevel, aTaskId, aTask, null);
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param aLevel ログレベル
     * @param aTaskId クラス名
     * @param aTask メソッド名
     * @param aBody ログに表示する情報
     */
    public static void outStaticMethod(final int aLevel, final String aTaskId,
            final String aTask, final String aBody) {
        if ((aLevel < level) && (aLevel < CbioLogLevel.MUST)) {
            return;
        }
        if (aTask == null || aTask.length() == 0) {
            return;
        }

        String body;
        if (aBody == null) {
            body = "method call";
        } else {
            body = aBody;
        }

        out(false, aLevel, createTag(aTaskId, aTask, true), body);
    }

    /**
     * ログレベルを設定します.
     *
     * @param logLevel ログレベル
     *
     * @see CbioLogLevel
     */
    public static void setLevel(final int logLevel) {
        level = logLevel;
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param messages エラー出力か
     * @param outlevel ログレベル
     * @param task タグ
     * @param aMsgBody 本文
     */
    private static synchronized void out(final boolean messages, final int outlevel,
            final String task, final String aMsgBody) {

        out(messages, true, outlevel, task, aMsgBody);
    }

    /**
     * ログ出力の共通処理です.<br>
     * 出力対象のレベルでスレッドIDの付与が指定された場合、スレッドIDを取得します.
     *
     * @param messages エラー出力か
     * @param withThreadId スレッドIDを付与するか
     * @param outlevel ログレベル
     * @param task タグ
     * @param aMsgBody 本文
     */
    private static synchronized void out(final boolean messages, final boolean withThreadId,
            final int outlevel, final String task, final String aMsgBody) {
        if (((outlevel >= level) || (outlevel >= CbioLogLevel.MUST)) && withThreadId) {
            getThreadId();
        }
    }

    /**
     * バッファの内容をログ情報として出力します.<br>
     *
     * @param outlevel ログレベル
     * @param task タグ
     * @param aMsgBody 本文
     * @param buffer 出力対象のバッファ
     */
    public static void outBuffer(final int outlevel,
            final String task, final String aMsgBody, final byte[] buffer) {
        boolean disableOver256bytes = true;
        outBuffer(outlevel, task, aMsgBody, buffer, disableOver256bytes);
   }

    /**
     * バッファの内容をログ情報として出力します.<br>
     *
     * @param outlevel ログレベル
     * @param task タグ
     * @param aMsgBody 本文
     * @param buffer 出力対象のバッファ
     * @param disableOver256bytes
     *            true:先頭256 bytesまで出力
     *            false:全て出力
     */
    public static void outBuffer(final int outlevel,
            final String task, final String aMsgBody, final byte[] buffer,
            final boolean disableOver256bytes) {
        if ((outlevel < level) && (outlevel < CbioLogLevel.MUST)) {
            return;
        }

        if (aMsgBody != null) {
            String utmaMsgBody = aMsgBody;
            utmaMsgBody = utmaMsgBody + ":";
            out(false, outlevel, task, utmaMsgBody);
        }
        String msgBody = null;
        if (disableOver256bytes && (buffer.length > 256)) {
            msgBody = "0-256 bytes （total：" + "" + buffer.length;
        } else {
            msgBody = "total：" + "" + buffer.length;
        }
        out(false, outlevel, task, msgBody);
        out(false, false, outlevel, task, "");
        out(false, false, outlevel, task, "");
        out(false, false, outlevel, task, "");
        String dumpBytesToHexString = dumpBytesToHexString(buffer, " ", true,
                disableOver256bytes);
        out(false, false, outlevel, task, dumpBytesToHexString);
        out(false, false, outlevel, task, "");
   }

    /**
     * コンストラクタの呼び出しをログ情報として出力します.<br>
     *
     * @param outlevel ログレベル
     * @param id 対象のオブジェクト
     */
    public static void outObjectConstructor(final int outlevel, final Object id) {
        String task = null;
        outObjectConstructor(outlevel, id, task);
    }

    /**
     * コンストラクタの呼び出しをログ情報として出力します.<br>
     *
     * @param outlevel ログレベル
     * @param id 対象のオブジェクト
     * @param aTask 引数の情報
     */
    public static void outObjectConstructor(final int outlevel, final Object id, final String aTask) {

        // クラス名を抽出
        String fullClassName = id.getClass().getName();

        int last = fullClassName.lastIndexOf(".");
        if (last >= 0) {
            // 末尾文字列を取得
            String classIdHead = "";
            String classIdTail = fullClassName.substring(last + 1);
            fullClassName = classIdHead + classIdTail;
        }

        // 引数の情報がない場合は「()」を付与
        String task;
        if (aTask == null) {
            task = "()";
        } else {
            task = "" + aTask + "";
        }

        // ログ出力
        outObjectMethod(outlevel, id, fullClassName + task);
    }

    /**
     * クラス内から呼ばれたメソッド名をログに出力します.
     *
     * @param outlevel CbioLogLevel.DEBUG,INFO_DETAIL,METHOD,METHOD_MAJOR | MUST
     * @param id メソッドを起動させる Object
     * @param aTask メソッド名
     */
    public static void outObjectMethod(final int outlevel, final Object id, final String aTask) {
        outObjectMethod(outlevel, id, aTask, null);
    }

    /**
     * クラス内から呼ばれたメソッド名をログに出力します.
     *
     * @param outlevel CbioLogLevel.DEBUG,INFO_DETAIL,METHOD,METHOD_MAJOR | Must
     * @param id メソッドを起動させる Object
     * @param aTask メソッド名
     * @param aBody メソッドの本文
     */
    public static void outObjectMethod(final int outlevel, final Object id, final String aTask,
            final String aBody) {
        if ((outlevel >= level) || (outlevel >= CbioLogLevel.MUST)) {
            String body;
            if (aBody == null) {
                body = "method call";
            } else {
                body = aBody;
            }
            out(false, outlevel, createTag(id.getClass().getName(), aTask, false), body);
        }
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param logLevel ログレベル
     * @param msgId 対象のオブジェクト
     * @param msgBody メソッド名
     * @param task ログに表示する情報
     */
    public static void outObjectInfo(final int logLevel, final Object msgId,
            final String msgBody, final String task) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            return;
        }

        if (msgBody == null || msgBody.length() == 0) {
            return;
        }
        outObjectMethod(logLevel, msgId, msgBody, addInfoHeader(task));
    }

    /**
     * ログ情報を出力します.<br>
     *
     * @param logLevel ログレベル
     * @param msgId 対象のオブジェクト(クラス名はObjectから取得される)
     * @param methodName メソッド名
     * @param flg ログに表示する情報
     */
    public static void outObjectInfo(final int logLevel, final Object msgId,
            final String methodName, final boolean flg) {
        if ((logLevel < level) && (logLevel < CbioLogLevel.MUST)) {
            return;
        }
        String strFlg;
        if (!flg) {
            strFlg = "false";
        } else {
            strFlg = "true";
        }
        outObjectInfo(logLevel, msgId, methodName, strFlg);
    }
}
