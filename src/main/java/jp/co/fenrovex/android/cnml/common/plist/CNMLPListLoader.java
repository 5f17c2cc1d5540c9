/*
 * Parses an XML property list with SAX into a tree of DictItem and ArrayItem nodes whose leaves
 * are String, Integer, Double, Boolean and Date values. load drives the parse, while
 * loadFromAssets and loadFromFile open a stream, pass it to load and close it afterwards. The
 * Handler builds the tree through a cursor that moves down when a container starts and back to the
 * parent when it closes. It publishes the outermost container through setRoot into the static root
 * field. That field is shared by every call, so every load holds LOAD_SYNC_OBJ while it resets,
 * fills and returns it.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * [拡張]
 * Apple社PListファイル読み込みクラス
 */
public final class CNMLPListLoader {

    /**
     * 日付型の書式定義です.
     */
    @NonNull
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * 読込データ格納用。
     */
    @Nullable
    private static CNMLPListLoader.Item root;

    /**
     * 読込の占有制御用オブジェクト.
     */
    @NonNull
    private static final Object LOAD_SYNC_OBJ = new Object();

    /**
     * PListで使われるタグ要素定義クラス
     */
    public static final class Node {

        /**
         * <dict> : 辞書型要素
         */
        @NonNull
        private static final String DICT = "dict";

        /**
         * <array> : 配列型要素
         */
        @NonNull
        private static final String ARRAY = "array";

        /**
         * <key> : 辞書キー要素
         */
        @NonNull
        private static final String KEY = "key";

        /**
         * <string> : 文字列型
         */
        @NonNull
        private static final String STRING = "string";

        /**
         * <integer> : 整数値型
         */
        @NonNull
        private static final String INTEGER = "integer";

        /**
         * <real> : 実数型
         */
        @NonNull
        private static final String REAL = "real";

        /**
         * <true/> : 真偽値型
         */
        @NonNull
        private static final String TRUE = "true";

        /**
         * <false/> : 真偽値型
         */
        @NonNull
        private static final String FALSE = "false";

        /**
         * <date> : 日付型
         */
        @NonNull
        private static final String DATE = "date";

        /**
         * <data> : バイナリ型
         */
        @NonNull
        private static final String DATA = "data";

        /**
         * 利用不可クラス。
         */
        private Node() {
        }
    }

    /**
     * 利用不可クラス。
     */
    private CNMLPListLoader() { }

    /**
     * ドキュメントルートを設定する

     * @param root ルート要素
     */
    private static void setRoot(final Item root) {
        // Called only from Handler when a container opens with no current cursor, that is, for the
        // outermost dict or array. The calling load already holds LOAD_SYNC_OBJ at that point.
        CNMLPListLoader.root = root;
    }

    /**
     * PListデータを読み込み
     * @param inputStream インプットストリーム
     * @return 読み込み結果
     */
    @Nullable
    public static Item load(@Nullable final InputStream inputStream) {
        // The lock keeps two parses from writing the shared root at the same time. loadFromAssets
        // and loadFromFile take the same lock and call this method while holding it, which Java's
        // reentrant monitors allow.
        synchronized (LOAD_SYNC_OBJ) {
            // Cleared first so that a failed or empty parse returns null rather than the tree from
            // an earlier call.
            root = null;
            if (null != inputStream) {
                // SAXパーサーファクトリの作成
                SAXParserFactory factory = SAXParserFactory.newInstance();

                // Each failure is logged and swallowed. The stream is not closed here, so the
                // caller owns it.
                try {
                    // SAXパーサーの作成
                    SAXParser saxParser = factory.newSAXParser();

                    // SAX構文解析の実行
                    saxParser.parse(inputStream, new Handler());

                } catch (IOException ioException) {
                    CNMLACmnLog.out(ioException);
                } catch (ParserConfigurationException parserConfigurationException) {
                    CNMLACmnLog.out(parserConfigurationException);
                } catch (SAXException saxException) {
                    CNMLACmnLog.out(saxException);
                }
                // Returns whatever the Handler published. If parsing fails after the outermost
                // container has opened, the tree built up to that point is returned.
                return root;
            }
        }
        // Reached only for a null stream, after root has already been cleared.
        return null;
    }

    /**
     * アセットファイルからPListデータを読み込み
     * @param path アセットファイルパス
     * @return 読み込み結果
     */
    @Nullable
    public static Item loadFromAssets(@Nullable final String path) {
        // Holds the same lock as load, so no other load can replace root between this reset and
        // the return.
        synchronized (LOAD_SYNC_OBJ) {
            root = null;
            if (null != path) {
                // コンテキストの取得
                final Context context = CNMLManager.getContext();

                // Without a context from CNMLManager no asset can be opened, and the result stays
                // null.
                if (null != context) {
                    // アセットマネージャの取得
                    AssetManager assets = context.getResources().getAssets();

                    // ファイルのオープン
                    InputStream inputStream = null;

                    // load resets root itself and its result is stored back here. An asset that
                    // cannot be opened is logged and leaves root null.
                    try {
                        // ファイルのオープン。
                        inputStream = assets.open(path);

                        // PListデータを読み込む。
                        root = load(inputStream);

                    } catch (IOException e) {
                        CNMLACmnLog.out(e);
                    } finally {
                        // The stream is closed here whatever load returned. A failure while
                        // closing is ignored and does not change the result.
                        if (null != inputStream) {
                            try {
                                // アセットファイルのクローズ。
                                inputStream.close();
                            } catch (IOException e) {
                                // ここでの例外は無視する。
                            }
                        }
                    }
                }
            }
            // Null for a null path, a missing context, an asset that cannot be opened, or content
            // with no dict or array at the top.
            return root;
        }
    }

    /**
     * PListファイルを読み込む。

     * @param filePath PListファイルフルパス
     * @return 読み込み結果
     */
    @Nullable
    public static Item loadFromFile(@Nullable final String filePath) {
        synchronized (LOAD_SYNC_OBJ) {
            root = null;
            if (null != filePath) {
                // ファイルのオープン
                InputStream inputStream = null;
                // A missing file raises FileNotFoundException, which is an IOException, so it is
                // logged and the result stays null.
                try {
                    // ファイルのオープン。
                    inputStream = new FileInputStream(filePath);

                    // PListデータを読み込む。
                    root = load(inputStream);

                } catch (IOException e) {
                    CNMLACmnLog.out(e);
                } finally {
                    // load never closes the stream, so it is closed here on every path once it has
                    // been opened.
                    if (null != inputStream) {
                        try {
                            // ファイルのクローズ。
                            inputStream.close();
                        } catch (IOException e) {
                            // ここでの例外は無視する。
                        }
                    }
                }
            }
            return root;
        }
    }

    /**
     * SAXパーサハンドラ

     */
    public static class Handler extends DefaultHandler {
        /**
         * Container that receives values. It is null before the outermost dict or array opens and
         * again after that container closes.
         */
        @Nullable
        private Item mCursor;
        /**
         * Most recent key text. It is set on </key> inside a dict and cleared only when the next
         * <key> starts, so it stays in force for every value until then.
         */
        @Nullable
        private String mKey;
        /**
         * Text of the last scalar element. Null means no scalar text is waiting to be stored.
         */
        @Nullable
        private String mValue;
        /**
         * Text gathered for the element currently open. It is replaced with an empty builder at
         * every start tag.
         */
        @Nullable
        private StringBuilder mText;
        /**
         * Name of the last started element, which endElement uses to decide how to read mText.
         */
        @Nullable
        private String mTarget;
        /**
         * True only between the start and end of a key or scalar element, so whitespace between
         * container tags is not gathered.
         */
        private boolean mUseCharacters;

        // コンストラクタ。
        private Handler() {}

        @Override
        public void startDocument() {
            // mText is not reset here; it is replaced at the first start tag.
            mCursor = null;
            mKey = null;
            mValue = null;
            mTarget = null;
            mUseCharacters = false;
        }

        @Override
        public void characters(char[] ch, int start, int length) {

            // Text that arrives before the outermost container opens, such as inside the plist
            // wrapper, is dropped.
            if (null == mCursor) {
                return;
            }

            if (!mUseCharacters) {
                return;
            }

            if (null == mText) {
                return;
            }

            // SAX may deliver one element's text in several calls, so the pieces are appended
            // rather than assigned.
            mText.append(ch, start, length);
            String.copyValueOf(ch, start, length).trim().length();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {

            mTarget = qName;
            mText = new StringBuilder();

            // A new dict becomes the cursor and is attached to its parent. It becomes the root
            // when there is no parent, goes under the pending key in a dict, or is appended in an
            // array.
            if (CNMLPListLoader.Node.DICT.equals(qName)) {
                // <dict>
                Item parent = mCursor;
                mCursor = new DictItem(parent);
                if (null == parent) {
                    CNMLPListLoader.setRoot(mCursor);
                } else if (parent instanceof DictItem) {
                    // Under a dict parent, a nested dict with no pending key is not attached to
                    // the tree, although values are still parsed into it.
                    if (null != mKey) {
                        DictItem.getItems2((DictItem) parent).put(mKey, mCursor);
                    }
                } else if (parent instanceof ArrayItem) {
                    ArrayItem.getList((ArrayItem) parent).add(mCursor);
                }
            } else if (CNMLPListLoader.Node.ARRAY.equals(qName)) {
                // <array>
                Item parent = mCursor;
                mCursor = new ArrayItem(mCursor);
                if (null == parent) {
                    CNMLPListLoader.setRoot(mCursor);
                } else if (parent instanceof DictItem) {
                    // An array whose parent dict has no pending key is stored under an empty key,
                    // so a second such array replaces the first.
                    if (null == mKey) {
                        mKey = "";
                    }
                    DictItem.getItems2((DictItem) parent).put(mKey, mCursor);
                } else if (parent instanceof ArrayItem) {
                    ArrayItem.getList((ArrayItem) parent).add(mCursor);
                }
            } else if (CNMLPListLoader.Node.KEY.equals(qName)) {
                // <key>
                mKey = null;
                mValue = null;
                // Text is gathered for key and for every other non-container tag, including true
                // and false, which carry no text.
                mUseCharacters = true;
            } else {
                mValue = null;
                mUseCharacters = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Gathering stops at every end tag, so later text is not added to the element that
            // just closed.
            mUseCharacters = false;

            if (null == mCursor) {
                return;
            }

            if (null == mText) {
                return;
            }

            // A key counts only when the cursor is a dict. A key met inside an array leaves mValue
            // null and is dropped by the check below.
            if ((mCursor instanceof DictItem) && CNMLPListLoader.Node.KEY.equals(mTarget)) {
                // <key>
                mKey = mText.toString();
            } else if (CNMLPListLoader.Node.STRING.equals(mTarget)
                    || CNMLPListLoader.Node.INTEGER.equals(mTarget)
                    || CNMLPListLoader.Node.REAL.equals(mTarget)
                    || CNMLPListLoader.Node.DATE.equals(mTarget)) {
                // The text is kept untrimmed, so Integer.valueOf below rejects surrounding
                // whitespace: <integer> 5 </integer> is dropped.
                mValue = mText.toString();
            } else if (CNMLPListLoader.Node.DATA.equals(mTarget)) {
                // 未対応 <data>
                mValue = "[[data]]";
            }

            // <data> content is never decoded and is carried as the fixed text "[[data]]". Apart
            // from container closes and booleans, nothing is converted or stored while no scalar
            // text is pending.
            if (null == mValue
                    && !CNMLPListLoader.Node.DICT.equals(qName)
                    && !CNMLPListLoader.Node.ARRAY.equals(qName)
                    && !CNMLPListLoader.Node.TRUE.equals(qName)
                    && !CNMLPListLoader.Node.FALSE.equals(qName)) {
                return;
            }

            Object obj = null;

            // Container closes are matched on qName, not mTarget, because mTarget still names the
            // last child started inside the container. Moving the cursor to the parent lets
            // following siblings attach to the right container, and obj stays null, so nothing is
            // stored.
            if (CNMLPListLoader.Node.DICT.equals(qName)
                || CNMLPListLoader.Node.ARRAY.equals(qName)) {
                // <dict></dict>/<array></array>
                mCursor = Item.getParent(mCursor);
            } else if (CNMLPListLoader.Node.STRING.equals(qName)) {
                // <string></string>
                obj = mValue;
            } else if (CNMLPListLoader.Node.INTEGER.equals(qName)) {
                // <integer></integer>
                try {
                    // Text outside the int range or not a plain integer, such as 3000000000 or
                    // 1.5, throws, and the entry is dropped.
                    obj = Integer.valueOf(mValue);
                } catch (NumberFormatException e) {
                }
            } else if (CNMLPListLoader.Node.REAL.equals(qName)) {
                // <real></real>
                try {
                    // Unparsable text throws, and the entry is dropped.
                    obj = Double.valueOf(mValue);
                } catch (NumberFormatException e) {
                }
            } else if (CNMLPListLoader.Node.TRUE.equals(qName)
                    || CNMLPListLoader.Node.FALSE.equals(qName)) {
                // <true/>
                obj = Boolean.valueOf(qName);
            } else if (CNMLPListLoader.Node.DATE.equals(qName)) {
                // <date></date>
                try {
                    // A new formatter is made for each value. The trailing Z is matched as a
                    // literal, so the time zone is set to UTC explicitly. Text in any other
                    // form drops the entry.
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    obj = format.parse(mValue);
                } catch (ParseException e) {
                }
            } else if (CNMLPListLoader.Node.DATA.equals(qName)) {
                // <data></data>
                obj = mValue;
            }

            // In a dict the value goes under the current mKey, replacing any earlier value with
            // that key. In an array it is appended in document order. For example,
            // <key>w</key><integer>5</integer> inside a dict stores "w" with Integer 5.
            if (null != obj && null != mCursor) {
                if ((mCursor instanceof DictItem) && (null != mKey)) {
                    DictItem.getItems2((DictItem) mCursor).put(mKey, obj);
                } else if (mCursor instanceof ArrayItem) {
                    ArrayItem.getList((ArrayItem) mCursor).add(obj);
                }
            }
        }
    }

    /**
     * PList要素の基底クラスです.
     */
    public static abstract class Item {
        /**
         * 親の要素
         */
        @Nullable
        private final Item mParent;

        /**
         * 親要素を取得する

         * @return 親の要素
         */
        public static Item getParent(Item obj) {
            // A null argument throws NullPointerException. The handler calls this only with a
            // non-null cursor.
            return obj.mParent;
        }

        /**
         * コンストラクタです。

         * @param parent 親の要素
         */
        private Item(@Nullable final Item parent) {
            // The parent link is fixed at construction and lets the handler climb back when a
            // container closes.
            mParent = parent;
        }
    }

    /**
     * 配列型要素クラス
     */
    public static class ArrayItem extends CNMLPListLoader.Item {

        /**
         * 要素を持つリスト
         */
        @NonNull
        private final List<Object> mItem = new ArrayList<>();

        /**
         * 要素を持つリストを取得する
         */
        public static List getList(ArrayItem arrayItem) {
            // Returns the live backing list, raw-typed, which the handler fills during parsing.
            return arrayItem.mItem;
        }

        /**
         * コンストラクタです。

         */
        private ArrayItem(@Nullable final Item parent) {
            super(parent);
        }

        /**
         * mItem取得

         * @return Item
         */
        @NonNull
        public List<Object> getItems() {
            // The same live list that getList returns, so changes made through it alter the parsed
            // tree.
            return mItem;
        }

        /**
         * リスト内のオブジェクトのindexOf

         * @return 0以上：要素のインデックス。-1：要素を含まない
         */
        public int indexOf(@Nullable Object val) {
            // A null query returns -1 without searching.
            if (null == val) {
                return -1;
            }

            // Matches by equals, so a String finds only a String entry with the same text; Integer
            // 5 does not match "5".
            return mItem.indexOf(val);
        }

        /**
         * 文字列の先頭が一致するか判定する

         * @param val 比較文字列
         * @return true:一致する、false:一致しない
         */
        public boolean startWith(@Nullable String val) {
            if (null == val) {
                return false;
            }

            // The test is whether val begins with an entry. Entry "AB" matches val "AB-100", but
            // entry "AB-100" does not match val "AB".
            for (Object obj : mItem) {
                String str;
                if (obj instanceof String) {
                    str = (String) obj;
                } else if (obj instanceof Date) {
                    // Dates are turned back into text with the same UTC pattern the loader parses,
                    // so a date entry compares as the text it was read from.
                    SimpleDateFormat format = new SimpleDateFormat(
                            DATE_FORMAT, Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    str = format.format(obj);
                } else {
                    // Other values use String.valueOf, so Integer 12 compares as "12" and
                    // Boolean.TRUE as "true".
                    str = String.valueOf(obj);
                }
                if (val.startsWith(str)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * 辞書型要素クラス
     */
    public static class DictItem extends CNMLPListLoader.Item {

        /**
         * 要素を持つマップ
         */
        @NonNull
        private final Map<String, Object> mItem = new LinkedHashMap<String, Object>();

        /**
         * 要素を持つマップを取得する
         */
        public static Map getItems2(DictItem dictItem) {
            // Returns the live map, raw-typed. LinkedHashMap keeps document order, and a repeated
            // key keeps its first position with the latest value.
            return dictItem.mItem;
        }

        /**
         * コンストラクタです。
         */
        private DictItem(@Nullable final Item parent) {
            super(parent);
        }

        /**
         * キーに対応する要素をIteamから取得する

         * @param key キー
         * @return オブジェクト
         */
        @Nullable
        public Object get(@Nullable String key) {
            // A null key returns null, and so does a key that is not in the map.
            if (null != key) {
                return mItem.get(key);
            }
            return null;
        }
    }
}
