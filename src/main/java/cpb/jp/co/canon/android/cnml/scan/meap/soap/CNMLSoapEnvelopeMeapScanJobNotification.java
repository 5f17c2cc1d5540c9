/*
 * Holds one job-status notification for a scan job: its ID, name, originating user, state string
 * and list of state reasons. All five values are set once by the constructor and read back through
 * getters. The state is a plain String, checked against the three JOBSTATE constants.
 */
package cpb.jp.co.canon.android.cnml.scan.meap.soap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CNMLSoapEnvelopeMeapScanJobNotification {
    // JobState定数
    public static final String JOBSTATE_COMPLETED       = "Completed";
    public static final String JOBSTATE_CANCELED        = "Canceled";
    public static final String JOBSTATE_ABORTED         = "Aborted";

    // 情報メンバ変数
    // [JobId]
    private String      mJobId;                 // ジョブID
    // [JobName]
    private String      mJobName;               // ジョブ名
    // [JobOriginatingUserName]
    private String      mJobOriginatingUserName;// 送信元ユーザ名
    // [JobState]
    private String      mJobState;              // ジョブステート
    // [JobStateReasons]
    private List<String> mJobStateReasons;      // ジョブステートリーズン

    public CNMLSoapEnvelopeMeapScanJobNotification(
            String         aJobId,
            String         aJobName,
            String         aJobOriginatingUserName,
            String         aJobState,
            String[]       aJobStateReasons
    ) {
        mJobId = aJobId;                    // [JobId]
        mJobName = aJobName;				// [JobName]
        mJobOriginatingUserName = aJobOriginatingUserName;// [JobOriginatingUserName]
        mJobState = aJobState;				// [JobState]
        // Arrays.asList wraps the array and the new ArrayList copies it, so later writes to the
        // caller's array do not reach this object. A null array throws NullPointerException here.
        mJobStateReasons = new ArrayList<>(Arrays.asList(aJobStateReasons));// [JobStateReasons]
    }

    public String getJobName() {
        return mJobName;
    }

    public String getJobOriginatingUserName() {
        return mJobOriginatingUserName;
    }

    public String getJobState() {
        return mJobState;
    }

    /**
     * Returns the stored list itself, not a copy, so additions or removals by one caller change
     * what later callers see.
     */
    public List<String> getJobStateReasons() {
        return mJobStateReasons;
    }

    public String getJobId() {
        return mJobId;
    }
}
