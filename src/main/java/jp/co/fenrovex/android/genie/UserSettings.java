/*
 * Holds a memory limit and a progress-update interval, checked by private load methods that the
 * public constructors call. The two-argument constructor runs the one-argument one first. Without
 * an interval, the default of -1 (disabled) stays in place.
 */
package jp.co.fenrovex.android.genie;

/**
 * User settings.
 *
 */
public class UserSettings {
    private static final int USER_SETTINGS_MEM_INVALID = (int)0x80000000;
    private static final int USER_SETTINGS_MEM_MIN = 0x00000000;
    /**
     * This equals Integer.MAX_VALUE, so the upper-bound test passes for every positive int, and
     * only negative limits are rejected.
     */
    private static final int USER_SETTINGS_MEM_MAX = 2147483647;
    private static final int USER_SETTINGS_MEM_VALID = 48*3;
    private static final int USER_SETTINGS_INTERVAL_DISABLE = -1;
    private static final int USER_SETTINGS_INTERVAL_ENABLE = 0;
    private int memoryLimit_ = USER_SETTINGS_MEM_VALID;
    private int intervalOfUpdateProgress_ = USER_SETTINGS_INTERVAL_DISABLE;

    private UserSettings() {
    }

    private void loadIntervalOfUpdateProgress(int intervalOfUpdateProgress) {
        // Zero is accepted and any negative value throws, so the disabled value -1 can only come
        // from the field default.
        if (intervalOfUpdateProgress >= USER_SETTINGS_INTERVAL_ENABLE) {
            intervalOfUpdateProgress_ = intervalOfUpdateProgress;
        } else {
            throw new IllegalArgumentException("Invalid interval of update progress");
        }
    }

    private void loadMemoryLimit(int authMemoryLimit){
        // A zero limit maps to the default 144, so 0 gives 144, 256 gives 256 and -5 throws.
        if (authMemoryLimit == USER_SETTINGS_MEM_MIN) {
            memoryLimit_ = USER_SETTINGS_MEM_VALID;
        } else if (USER_SETTINGS_MEM_MIN < authMemoryLimit && authMemoryLimit <= USER_SETTINGS_MEM_MAX) {
            memoryLimit_ = authMemoryLimit;
        } else {
            throw new IllegalArgumentException("Invalid memory limit");
        }
    }

    public int getIntervalOfUpdateProgress() {
        return intervalOfUpdateProgress_;
    }
    public int getMemoryLimit() {
        return memoryLimit_;
    }



    public UserSettings(int authMemoryLimit) {
        this();
        loadMemoryLimit(authMemoryLimit);
    }

    public UserSettings(int authMemoryLimit, int intervalOfUpdateProgress) {
        this(authMemoryLimit);
        // The memory limit is checked first, so a bad limit throws before the interval is looked
        // at.
        loadIntervalOfUpdateProgress(intervalOfUpdateProgress);
    }
}
