/*
 * Builds and manages the library's working directories: initialize computes one absolute path per
 * Key index, empties the temp subtrees and creates the requested directories, and terminate
 * empties them again and forgets the paths. Paths live in the static dirs array indexed by the Key
 * constants, which must stay aligned with the DIRS suffix table. Resource and Library keys sit
 * under the app files directory plus a prefix, temp keys under the app-specific external files
 * directory plus the prefix, and the last two keys under shared external storage. setPrefixDir
 * only affects paths built by a later initialize, and getPath returns null until initialize has
 * filled the array.
 */
package jp.co.fenrovex.android.cnml.common;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * CNMLPathUtil is a class that supports ライブラリファイル保存先パス情報に関する情報を扱う.
 */
public final class CNMLPathUtil
{
    /** デフォルトのプレフィックスディレクトリ。 */
    @NonNull
    public static final String DEFAULT_PREFIX_DIR = "/oip";
    /** Spool ファイル名。 */
    @NonNull
    private static final String SPOOL_FILE_NAME = "spool.txt";

    /** ディレクトリ。 */
    @NonNull
    private static final String[] DIRS = {
            null,
            null,
            "/Library",
            "/Library/Caches",
            "/temp",
            "/temp/thumbnail",
            "/temp/printsource",
            "/temp/.scan",
            "/temp/.temp",
            "/temp/.temp/preview",
            "/temp/.documents",
            "/CanonPB",
            "/CanonPB/CPBDownload"
    };
    /** DIR の長さ。 */
    private static final int DIRS_LENGTH = DIRS.length;

    /** 初期化時のクリア対象。 */
    @NonNull
    private static final int[] INITIALIZE_CLEAR_DIRS =
            { Key.TEMP_THUMBNAIL, Key.TEMP_PRINTSOURCE, Key.TEMP_SCAN, Key.TEMP_TEMP, Key.TEMP_DOCUMENTS };
    /** 終了時のクリア対象。 */
    @NonNull
    private static final int[] TERMINATE_CLEAR_DIRS =
            { Key.TEMP_THUMBNAIL, Key.TEMP_PRINTSOURCE, Key.TEMP_SCAN, Key.TEMP_TEMP, Key.TEMP_DOCUMENTS };

    /** ライブラリが初期化済みか判定する。 */
    private static boolean initialized = false;

    /** ディレクトリパス。 */
    @NonNull
    private static final String[] dirs = new String[DIRS_LENGTH];

    /** プレフィックスディレクトリ。 */
    @NonNull
    private static String prefixDir = DEFAULT_PREFIX_DIR;

    /**
     * デフォルトコンストラクタ。
     */
    private CNMLPathUtil()
    {
        super();
    }

    /**
     * ディレクトリをクリアします.
     *
     * @param key Path Key
     * @param contains contains
     */
    public static void clearFiles(int key, boolean contains)
    {
        // Only an existing directory is cleared: the non-creating getPath returns null for a
        // missing or unset path, which turns the clear into a no-op.
        String path = getPath(key, false);
        clearFiles(path, contains);
    }

    /**
     * パスを削除します.
     */
    private static void clearPath()
    {
        // Resets every slot to null, so getPath returns null for all keys until the next
        // initialize.
        Arrays.fill(dirs, null);
    }

    /**
     * 外部ストレージのパス.
     * @return パス
     */
    @Nullable
    private static String getExternalStorageDirectoryPath()
    {
        String path = null;
        try {
            // Any failure while reading the shared external storage path is logged and yields
            // null.
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            CNMLACmnLog.out(e);
        }
        return path;
    }

    /**
     * ファイルディレクトリのパス.
     * @param context コンテキスト
     * @return パス
     */
    @Nullable
    private static String getFilesDir(@NonNull Context context)
    {
        String path = null;
        try {
            // Prefers the canonical form of the app files directory and falls back to the plain
            // path when canonicalization throws.
            path = context.getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            path = context.getFilesDir().getPath();
        }
        return path;
    }

    /**
     * パスの取得.
     *
     * @param makeDirs makeDirs
     * @param key Path Key
     * @return String Path
     */
    @Nullable
    private static String getPath(int key, boolean makeDirs)
    {
        String path = null;
        // Out-of-range keys and unset slots both yield null.
        if ((key >= 0) && (key < DIRS_LENGTH)) {
            path = dirs[key];
            if (!CNMLJCmnUtil.isEmpty(path)) {
                File file = new File(path);
                // When creating, the mkdirs result is not checked, so the path is returned even if
                // creation failed; only a SecurityException returns null.
                if (makeDirs) {
                    try {
                        // ディレクトリ作成
                        file.mkdirs();
                    } catch (SecurityException e) {
                        CNMLACmnLog.out(e);
                        return null;
                    }
                } else if (!file.exists()) {
                    CNMLACmnLog.outStaticInfo(
                            2, CNMLPathUtil.class, "getPath",
                            path + " is not exists"
                    );
                    return null;
                }
            }
        }
        return path;
    }

    /**
     * プレフィックスの取得.
     * @return プレフィックス
     */
    @NonNull
    private static String getPrefixDir()
    {
        return prefixDir;
    }

    /**
     * 基準となるディレクトリを取得する。.
     * @param context コンテクスト.
     * @return root dir path.
     */
    @Nullable
    public static String getRootDirectry(@Nullable Context context)
    {
        String path = null;
        // Uses the app-specific external files directory; a null context or an unavailable
        // external directory gives null, which makes initialize fail.
        if (context != null) {
            String externalPath = null;
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                try {
                    externalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                    externalPath = file.getPath();
                }
            }
            // The result is canonicalized a second time; on IOException the first value is kept.
            if (externalPath != null) {
                file = new File(externalPath);
                try {
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                    path = externalPath;
                }
            }
        }
        return path;
    }

    /**
     * スプールファイルのパスを取得する。
     *
     * @return path スプールファイルのパス。
     *
     * @see #getPath(int)
     */
    @Nullable
    public static String getSpoolFilePath()
    {
        String path = getPath(Key.RESOURCE_SPOOL);
        // The spool file sits directly in the RESOURCE_SPOOL directory, which getPath creates if
        // needed; example: a spool directory of /x/files/oip yields /x/files/oip/spool.txt.
        return (path == null) ? null : path + "/" + SPOOL_FILE_NAME;
    }

    /**
     * ライブラリを初期化する。
     *
     * @param context コンテクスト
     * @param dirs 必要なパスのキーリスト
     * @return true: 成功。
     *
     * @see CNMLPathUtil.Key
     */
    public static boolean initialize(@Nullable Context context, @Nullable List<Integer> dirs)
    {
        // A second call after success does nothing, even with a different key list; terminate must
        // run before the paths can be rebuilt.
        if (initialized) {
            return true;
        }
        if (context == null) {
            return false;
        }

        // A null or empty key list succeeds without building paths or setting initialized, so a
        // later call with keys still does the full setup.
        if ((dirs == null) || (dirs.size() == 0)) {
            return true;
        }

        // コンテクストからルートディレクトリを取得。
        String rootDir = getRootDirectry(context);

        // Fails before touching the current paths when the external root is unavailable.
        if (rootDir == null) {
            return false;
        }

        clearPath();

        String prefixDir = getPrefixDir();

        // Every slot is filled whatever keys were requested; the list only decides which
        // directories get created.
        for (int key = 0; key < DIRS_LENGTH; ++key) {
            // パラメータを構築。
            String path = null;
            switch (key) {
                // Both resource keys map to the same directory, the files dir plus prefix, because
                // their DIRS entries are null and not used.
                case Key.RESOURCE_DRIVER:
                    // リソースパスを作成して保持。
                    path = getFilesDir(context) + prefixDir;
                    break;

                case Key.RESOURCE_SPOOL:
                    // リソースパスを作成して保持。
                    path = getFilesDir(context) + prefixDir;
                    break;

                case Key.LIBRARY:
                    // ライブラリフォルダ配下を作成して保持。
                    path = getFilesDir(context) + prefixDir + DIRS[key];
                    break;

                case Key.LIBRARY_CACHES:
                    // ライブラリフォルダ配下を作成して保持。
                    path = getFilesDir(context) + prefixDir + DIRS[key];
                    break;

                case Key.CANON_PB:
                case Key.DOWNLOAD:
                    // 外部ストレージ - CPBDownload フォルダ作成。
                    path = getExternalStorageDirectoryPath() + DIRS[key];
                    break;

                default:
                    // ルートからの作成。
                    path = rootDir + prefixDir + DIRS[key];
                    break;
            }
            // The parameter named dirs shadows the field, so the static array is reached through
            // the class name.
            CNMLPathUtil.dirs[key] = path;
        }

        // ディレクトリを空にする。
        for (int key : INITIALIZE_CLEAR_DIRS) {
            // Temp subtrees are emptied after all paths are set but before anything is created;
            // directories that do not exist yet are skipped.
            clearFiles(key, true);
        }

        for (int key : dirs) {
            // Unknown keys are ignored, and creation failures are only logged, so they never make
            // initialize return false.
            if ((key >= 0) && (key < DIRS_LENGTH)) {
                boolean success = makeDirs(CNMLPathUtil.dirs[key]);
                CNMLACmnLog.outStaticInfo(
                        2, CNMLPathUtil.class, "initialize",
                        "mkdir " + CNMLPathUtil.dirs[key] + ", success = " + success
                );
            }
        }

        initialized = true;

        return true;
    }

    /**
     * ディレクトリ作成.
     *
     * @param path Path
     */
    public static boolean makeDirs(@Nullable String path)
    {
        // Returns true when the path already exists, whether or not it is a directory; otherwise
        // it returns the mkdirs result, with a SecurityException giving false.
        if (CNMLJCmnUtil.isEmpty(path)) {
            return false;
        }

        boolean success = false;

        File file = new File(path);
        if (!file.exists()) {
            try {
                success = file.mkdirs();
            } catch (SecurityException e) {
                CNMLACmnLog.out(e);
            }
        } else {
            success = true;
        }

        return success;
    }

    /**
     * プレフィックスディレクトリの設定。
     *
     * @param prefixDir プレフィックス。
     */
    public static void setPrefixDir(@Nullable String prefixDir)
    {
        // 英数字以外の文字を除く。
        if (prefixDir != null) {
            StringBuilder sb = new StringBuilder();
            // Works one character at a time, keeping only those that CNMLJCmnUtil.isMatch accepts
            // against the alphanumeric class pattern.
            for (int i = 0, length = prefixDir.length(); i < length; ++i) {
                String s = prefixDir.substring(i, i + 1);
                if (CNMLJCmnUtil.isMatch(s, "a-zA-Z0-9")) {
                    sb.append(s);
                }
            }
            // The separator is added only when some character survived, so a prefix made only of
            // symbols becomes empty and the paths get no prefix segment.
            if (sb.length() > 0) {
                // 先頭に "/" を付加。
                sb.insert(0, File.separator);
            }
            prefixDir = sb.toString();
        } else {
            // Null restores the default prefix.
            prefixDir = DEFAULT_PREFIX_DIR;
        }

        CNMLPathUtil.prefixDir = prefixDir;
    }

    /**
     * ライブラリを終了する。
     */
    public static void terminate() {
        // Does nothing unless initialize completed, so an initialize that returned early on an
        // empty key list leaves nothing to undo here.
        if (!initialized) {
            return;
        }

        // ディレクトリを空にする。
        for (int key : TERMINATE_CLEAR_DIRS) {
            // Clears the same temp subtrees as initialize while the paths are still set; clearPath
            // has to come after this loop, or clearFiles would find no paths.
            clearFiles(key, true);
        }

        clearPath();

        initialized = false;
    }

    /**
     * ディレクトリをクリアします.
     *
     * @param path Path
     * @param containsDirectory containsDirectory
     */
    private static void clearFiles(@Nullable String path, boolean containsDirectory)
    {
        CNMLACmnLog.outStaticInfo(
                2, CNMLPathUtil.class, "clearFilese",
                "path = " + path + ", removeSubDirs = " + containsDirectory
        );

        if (CNMLJCmnUtil.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read, and such
        // paths are ignored.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are removed only when containsDirectory is true; otherwise they
                // and their contents are left alone.
                if (containsDirectory) {
                    try {
                        // Recursion empties the directory first, because File.delete cannot remove
                        // a non-empty directory.
                        clearFiles(f.getCanonicalPath(), containsDirectory);
                    } catch (IOException e) {
                        CNMLACmnLog.out(e);
                    }
                    // The emptied directory is renamed to its path plus the current time in
                    // milliseconds and then deleted; if the rename fails, it is deleted under its
                    // own name. Delete results are not checked.
                    File to = new File(f.getAbsolutePath() + (new Date()).getTime());
                    if (f.renameTo(to)) {
                        to.delete();
                    } else {
                        f.delete();
                    }
                }
            } else if (f.isFile()) {
                // Only regular files are deleted at this level; entries that are neither a file
                // nor a directory stay.
                f.delete();
            }
        }
    }

    /**
     * パスの取得.
     * @param key Path Key
     * @return String Path
     */
    @Nullable
    public static String getPath(int key)
    {
        // Public lookups create the directory on demand, unlike clearFiles, which uses the
        // non-creating form.
        return getPath(key, true);
    }

    /**
     * パスキー.
     * 作成順に記述してください。
     *
     */
    public static final class Key
    {
        /** リソース/Driver 用パス。 */
        public static final  int RESOURCE_DRIVER = 0;
        /** リソース/Driver/spool 用パス。 */
        public static final  int RESOURCE_SPOOL = 1;
        /** Library 用パス。 */
        public static final  int LIBRARY      = 2;
        /** Library/Caches 用パス。 */
        public static final  int LIBRARY_CACHES = 3;
        /** temp フォルダ用パス。 */
        public static final  int TEMP = 4;
        /** temp/thumbnail 用パス。 */
        public static final  int TEMP_THUMBNAIL = 5;
        /** temp/printsource 用パス。 */
        public static final  int TEMP_PRINTSOURCE = 6;
        /** temp/.scan 用パス。 */
        public static final  int TEMP_SCAN = 7;
        /** temp/.temp 用パス。 */
        public static final  int TEMP_TEMP = 8;
        /** temp/.temp/preview 用パス。 */
        public static final  int TEMP_TEMP_PREVIEW = 9;
        /** temp/.documents 用パス。 */
        public static final  int TEMP_DOCUMENTS = 10;
        /** CANON_PB 用パス。 */
        public static final  int CANON_PB = 11;
        /** CANON_PB/CPB_DOWNLOAD 用パス。 */
        public static final  int DOWNLOAD = 12;

        /**
         * デフォルトコンストラクタ。
         * 外部からの生成を許可しません。
         */
        private Key() {
            super();
        }
    }
}
