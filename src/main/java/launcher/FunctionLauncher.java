package launcher;

/**
 * 開始する機能のIDを保持する。
 */
public final class FunctionLauncher {
    /** 開始する機能のID（未設定時は0） */
    public static int functionId;
    /** 準備済みの機能のID（未準備時は0） */
    public static int preparedId;

    private FunctionLauncher() {
    }

    public static void setFunctionId(int id) {
        functionId = id;
        preparedId = 0;
    }

    /** 設定済みの機能IDで開始準備をする */
    public static void prepare() {
        preparedId = functionId;
    }
}
