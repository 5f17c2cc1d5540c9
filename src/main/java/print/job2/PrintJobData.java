package print.job2;

import java.io.Serializable;

import print.session.JobPayload;

/**
 * 印刷の対象データを格納するクラス
 */
public final class PrintJobData extends JobPayload {
    /**
     * Constructor.
     * @param targets printing targets
     */
    public PrintJobData(Serializable targets) {
        // PrintJobFactory casts this data to an ArrayList, so targets must be one there.
        super(targets);
    }
}
