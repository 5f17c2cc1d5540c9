package app.device.settings;

import android.view.View;

/**
 * {@link View#setVisibility(int)}で表示/非表示を1秒ごとに切り替えて点滅状態を作るクラス。
 * 自身を1秒後に再投稿して点滅を続ける。
 * <p>
 *
 */
public final class BlinkRunnable implements Runnable {


    public final DeviceSearchFragment fragment;

    public BlinkRunnable(DeviceSearchFragment fragment ) {
        this.fragment = fragment;
    }

    /**
     * Nothing here stops the re-posting. That needs removeCallbacks on mainHandler with this same
     * instance.
     */
    @Override
    public void run() {
        // If it's not visible then make it visible else make it invisible

        View progressBar = fragment.progressBar;

        if (progressBar != null) {

            // INVISIBLE keeps the bar's layout space, so blinking does not shift other views. A
            // GONE bar counts as hidden and becomes visible.
            if(progressBar.getVisibility() == View.VISIBLE){
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // re-run itself passing itself as a runnable
        DeviceSearchFragment.mainHandler.postDelayed(this, 1000);
    }
}
