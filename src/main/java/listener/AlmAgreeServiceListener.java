package listener;

import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AlmActivity;

/**
 * "Agree" on the extended-survey terms screen when it is set again: does what the first-time
 * agree does.
 */
public class AlmAgreeServiceListener extends AlmAgreeListener {
    public AlmAgreeServiceListener(AlmActivity activity, AnalyticsLogger analyticsLogger) {
        super(activity, analyticsLogger);
    }
}
