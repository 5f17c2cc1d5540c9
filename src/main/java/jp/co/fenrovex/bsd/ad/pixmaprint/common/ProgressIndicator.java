/*
 * A five-lamp progress view. setProgress maps a value against maxValue to a count of lit lamps,
 * and updateLamps lights that many lamps, animates the next one and dims the rest. currentLamp
 * caches the last count, so the lamps are only redrawn when that count changes, and animation
 * keeps the running AnimationDrawable so it can be stopped once all lamps are lit or the view is
 * hidden. Every constructor calls initViews, which has to run before the lamps are used.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 進行度を表すランプのインジケータ.<br>
 * 5個のランプを並べて、最大値に対する現在値に応じた数のランプを点灯させ、
 * 現在のインデックスのランプではアニメーションを表示する部品
 *
 */
public class ProgressIndicator extends LinearLayout {

    /** 進捗を表すランプ */
    private ImageView[] lamps;

    /** エフェクトのリングマスク */
    private View progressRing;

    /** 現在の最大値 */
    private int maxValue = 10000;

    /** 現在点灯しているランプのインデックス値 */
    private int currentLamp;
    private int currentPercentage;

    /** ランプの点滅アニメーション */
    AnimationDrawable animation;

    public ProgressIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public ProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * ランプ部品をパラメータに応じて制御する
     *
     * @param maxLamps 現在の進捗に応じた点灯ランプの数
     */
    private void updateLamps(int maxLamps) {
        // Counts below 0 or above the number of lamps are ignored and leave the display unchanged.
        if (0 <= maxLamps && lamps.length >= maxLamps) {
            for (int i = 0; i < maxLamps; i++) {
                lamps[i].setBackgroundResource(R.drawable.id0222_02_2);
            }
            // With all five lamps lit there is no next lamp to animate, so the animation stops and
            // the ring is hidden.
            if (maxLamps == lamps.length) {
                if (null != animation && animation.isRunning()) {
                    animation.stop();
                }

                progressRing.setVisibility(View.INVISIBLE);

                return;
            }
            lamps[maxLamps].setBackgroundResource(R.drawable.animation_indicator);
            // The cast works only because animation_indicator is inflated as an AnimationDrawable
            // background.
            animation = (AnimationDrawable) lamps[maxLamps].getBackground();
            // The start is posted to the lamp's message queue through StartAnimationTask rather
            // than being called directly here.
            lamps[maxLamps].post(new StartAnimationTask(this));
            for (int i = maxLamps + 1; i < lamps.length; i++) {
                lamps[i].setBackgroundResource(R.drawable.id0222_02_1);
            }
        }
    }

    public void initViews(Context context) {
        // Starting at -1 makes the first setProgress call redraw the lamps even when the count is
        // 0.
        currentLamp = -1;
        currentPercentage = 0;
        inflate(context, R.layout.common_indicator_lamp, this);
        lamps = new ImageView[5];

        /* 0 ～ 20% */
        lamps[0] = (ImageView) findViewById(R.id.lamp_0to20);

        /* 21 ～ 40% */
        lamps[1] = (ImageView) findViewById(R.id.lamp_20to40);

        /* 41 ～ 60% */
        lamps[2] = (ImageView) findViewById(R.id.lamp_40to60);

        /* 61 ～ 80% */
        lamps[3] = (ImageView) findViewById(R.id.lamp_60to80);

        /* 81 ～ 100% */
        lamps[4] = (ImageView) findViewById(R.id.lamp_80to100);

        progressRing = findViewById(R.id.lamp_progressring);
    }

    public int getCurrentPercentage() {
        return currentPercentage;
    }

    /**
     * 最大値を設定する.
     *
     * @param value 新しい最大値
     */
    public void setMax(int value) {
        // Does not redraw; the new maximum takes effect on the next setProgress call.
        maxValue = value;
    }

    /**
     * 現在の進捗に応じてインジケータの表示を変更する.
     *
     * @param value 現在の進捗
     */
    public void setProgress(int value) {
        int lamps = 0;
        if (0 >= value) {
            value = 0;
            lamps = 0;
        } else if (maxValue <= value) {
            value = maxValue;
            lamps = this.lamps.length;
        } else {
            // Each lamp covers maxValue / 5 values. With the default 10000, that is 2000 per lamp:
            // 1 and 2000 give 0, 2001 gives 1, 9999 gives 4, and any value of 10000 or more gives
            // 5.
            lamps = (value - 1) / (maxValue / this.lamps.length);
        }

        if (lamps != currentLamp) {
            updateLamps(lamps);
            currentLamp = lamps;
        }
        // Holds the clamped value, which is a percentage only when maxValue is 100.
        currentPercentage = value;
    }

    /**
     * コンポーネントの表示を制御する.
     *
     * @param visible 表示するならtrue
     */
    public void setVisibility(boolean visible) {
        // Hiding stops the animation, but showing does not restart it; it restarts only when
        // updateLamps runs again for a new lamp count.
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);

            if (null != animation && animation.isRunning()) {
                animation.stop();
            }
        }
    }
}
