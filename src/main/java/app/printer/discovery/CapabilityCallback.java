/*
 * Carries the result of one PLI capability fetch back to connectPrinter through arrays and a latch
 * that the caller shares. Because the values and succeeded[0] are written before countDown, the
 * thread waiting in await sees them once it is released.
 */
package app.printer.discovery;

import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.libpli.PliCapabilityFetcher;

public final class CapabilityCallback implements PliCapabilityFetcher.FetchCallback {
    public final int[] values;
    public final boolean[] succeeded;
    public final CountDownLatch latch;

    public CapabilityCallback(int[] values, boolean[] succeeded, CountDownLatch latch) {
        this.values = values;
        this.succeeded = succeeded;
        this.latch = latch;
    }

    @Override
    public final void onCapabilityFetched(int recordType, int questionnaireType, int agreementType) {
        values[0] = recordType;
        values[1] = questionnaireType;
        values[2] = agreementType;
        succeeded[0] = true;
        latch.countDown();
    }

    @Override
    public final void onFetchError() {
        // An error only releases the latch, and succeeded[0] stays false, so the waiting caller
        // counts a retry.
        latch.countDown();
    }
}
