package listener;

import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AlmActivity;

/**
 * "Do not agree" on the extended-survey terms screen when it is set again: does what the
 * first-time disagree does.
 */
public class AlmDisagreeServiceListener extends AlmDisagreeListener {
    public AlmDisagreeServiceListener(AlmActivity activity, AnalyticsLogger analyticsLogger) {
        super(activity, analyticsLogger);
    }
}
