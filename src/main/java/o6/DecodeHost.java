package o6;

import android.os.Handler;

/**
 * The screen that a DecodeThread reports to: it receives decode_succeeded (obj: the read text)
 * and decode_failed on the main thread.
 */
public interface DecodeHost extends Handler.Callback {
}
