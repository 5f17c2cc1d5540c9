/*
 * Logging helpers keyed by level name. d, ds, i, v and w return at once while SHOWLOG is false. e
 * has no such check and always builds the caller-labelled string. StackData and getTag both read
 * stack frame 2, which is the caller of the public method only when they are called directly from
 * one of these methods.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

public class EISLog {
    // !	ログを表示するかどうかのフラグ
    private static final Boolean SHOWLOG = false;

    /********************************************************
     * ログをまとめて出力する
     *
     ********************************************************/
    private static String StackData(String message)
    {
        String ret, company;

        company = new Throwable().getStackTrace()[2].getMethodName()
                + "(" + new Throwable().getStackTrace()[2].getLineNumber() + ")";
        // A null or empty message leaves only the method name and line.
        if (message != null && !message.equals("")) {
            ret = message + " ===> " + company;
        } else {
            ret = company;
        }

        return ret;
    }

    /********************************************************
     * ログを出力する関数
     *
     *******************************************************/
    public static void d(String message)
    {
        String str_data;

        // SHOWLOG is a constant false, so these methods return before any stack walk.
        if (!SHOWLOG) {
            return;
        }

        str_data = StackData(message);
        if (str_data != null) {
            getTag();
        }
    }
    public static void ds(String message)
    {
        if (!SHOWLOG) {
            return;
        }

        if (message != null) {
            getTag();
        }
    }
    public static void e(String message)
    {
        String str_data;

        // There is no SHOWLOG check here, so each call builds a stack trace.
        str_data = StackData(message);
        if (str_data != null) {
            getTag();
        }
    }
    public static void i(String message)
    {
        String str_data;

        if (!SHOWLOG) {
            return;
        }

        str_data = StackData(message);
        if (str_data != null) {
            getTag();
        }
    }
    public static void v(String message)
    {
        String str_data;

        if (!SHOWLOG) {
            return;
        }

        str_data = StackData(message);
        if (str_data != null) {
            getTag();
        }
    }
    public static void w(String message)
    {
        String str_data;

        if (!SHOWLOG) {
            return;
        }

        str_data = StackData(message);
        if (str_data != null) {
            getTag();
        }
    }



    private static String getTag() {
        // Frame 0 is getTag and frame 1 the logging method, so frame 2 gives the source file name
        // of that method's caller.
        return new Throwable().getStackTrace()[2].getFileName();
    }


}
