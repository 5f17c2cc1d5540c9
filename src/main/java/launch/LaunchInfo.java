package launch;

import androidx.annotation.NonNull;

/**
 * 外部アプリからの起動情報（起動時刻）。
 */
public final class LaunchInfo {
    public final long launchTime;

    public LaunchInfo(long launchTime) {
        this.launchTime = launchTime;
    }

    /** 現在時刻での起動情報を返す */
    @NonNull
    public static LaunchInfo current() {
        return new LaunchInfo(System.currentTimeMillis());
    }
}
