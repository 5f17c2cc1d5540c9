/*
 * Records a sequence of timestamped, commented marks in one static list shared by every caller in
 * the process, and logs the elapsed times between them. start clears the list and adds the first
 * mark, and mark and stop append further marks. report walks the list and logs, for each mark, the
 * time since the first mark and the time since the previous one. Marks taken without a prior start
 * are added to whatever the list still holds, and the oldest remaining item stays the baseline.
 */
package jp.co.fenrovex.android.cnml.debug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * 指定処理までの経過時間を計算する。
 * 以下のように使用する。
 * <pre>
 * CNMLJCmnStopWatch.start();
 *
 * 処理
 * CNMLJCmnStopWatch.mark();
 *
 * 処理
 * CNMLJCmnStopWatch.mark();
 *
 * CNMLJCmnStopWatch.stop();
 * CNMLJCmnStopWatch.report();
 * </pre>
 */
public final class CNMLJCmnStopWatch
{
    //==============================================================================================
    /**
     * 計測時の時刻と記録
     */
    public static class Item {
        /**
         * @param comment コメント
         */
        private Item(@Nullable final String comment) {
            // The timestamp is read when the item is constructed, so each Item holds the moment
            // mark created it.
            mComment = comment;
            mValue = System.currentTimeMillis();
        }

        public static String getComment(Item item) {
            return item.mComment;
        }

        public static long getValue(Item item) {
            return item.mValue;
        }

        @Nullable
        private final String mComment;
        private final long   mValue;
    }
    //==============================================================================================
    /**
     * コンストラクタ。
     */
    private CNMLJCmnStopWatch()
    {
        /* DO NOTHING */
    }

    /**
     * 開始・中間時刻を記録する。
     * コメントに、現在記録されている個数+1を示す文字を設定する。
     */
    public static void mark()
    {
        // The default comment is the position the new item will take, counted from 1. Right after
        // start() the list holds one item, so the first mark() is labeled "2".
        mark(String.valueOf(LIST.size() + 1));
    }

    /**
     * 経過時刻をログに出力する。
     */
    public static void report()
    {
        // Level 10 passes the level check in outStaticInfo whatever level is set, because that
        // check accepts any lv of 10 or more.
        final int LV_10_EXPLICIT = 10;
        final int SIZE_0 = 0;

        // 記録なしの場合
        if (SIZE_0 == LIST.size()) {
            CNMLACmnLog.outStaticInfo(
                LV_10_EXPLICIT, CNMLJCmnStopWatch.class, "report", "■計測結果：なし");
        } else {
            CNMLACmnLog.outStaticInfo(
                LV_10_EXPLICIT, CNMLJCmnStopWatch.class, "report", "■計測結果 ======================================== ここから");
            CNMLACmnLog.outStaticInfo(
                LV_10_EXPLICIT, CNMLJCmnStopWatch.class, "report", "累計時間(ミリ秒), 差分時間(ミリ秒), コメント");

            // The first item is the baseline for the cumulative time and also the starting point
            // of the first difference, so the first row always shows 0, 0. For marks at 1000, 1250
            // and 1300 ms, the rows read "0, 0 - start", "250, 250 - 2" and "300, 50 - finish".
            long start = Item.getValue(LIST.get(0));
            long last = start;
            // すべての項目を取得
            for (final Item item : LIST) {
                long progressTimeMs = Item.getValue(item) - start;
                long progress = Item.getValue(item) - last;
                String comment = Item.getComment(item);

                CNMLACmnLog.outStaticInfo(
                    LV_10_EXPLICIT, CNMLJCmnStopWatch.class, "report",
                    progressTimeMs + ", " + progress + " - " + comment);

                // last moves to the current item, so the next row's difference is measured from
                // this one.
                last = Item.getValue(item);
            }

            CNMLACmnLog.outStaticInfo(
                LV_10_EXPLICIT, CNMLJCmnStopWatch.class, "report", "■計測結果 ======================================== ここまで");
        }
    }

    /**
     * 開始・中間時刻を記録する。
     * 記録されている時刻をクリアしてからにする。
     */
    public static void start()
    {
        start("start");
    }

    /**
     * 終了時刻を記録する。
     * コメントに "finish" が設定されたものが記録される。
     */
    public static void stop()
    {
        mark("finish");
    }

    //==============================================================================================
    /**
     * 開始・中間時刻を記録する。
     *
     * @param comment コメント
     */
    public static void mark(@Nullable String comment)
    {
        LIST.add(new Item(comment));
    }

    /**
     * 開始・中間時刻を記録する。
     * 記録されている時刻をクリアしてからにする。
     *
     * @param comment コメント
     */
    public static void start(@Nullable String comment)
    {
        // Clearing first makes the new mark the baseline that report measures from.
        LIST.clear();
        mark(comment);
    }

    /**
     * 終了時刻を記録する。
     *
     * @param comment コメント
     */
    public static void stop(@Nullable String comment)
    {
        mark(comment);
    }

    //==============================================================================================
    @NonNull
    private static final ArrayList<Item> LIST = new ArrayList<Item>();
    //==============================================================================================
}
