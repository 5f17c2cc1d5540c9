/*
 * Requests a device's PLI capabilities through a native call and hands the answer to a
 * caller-supplied callback. fetchCapability stores the callback in a static field and starts the
 * native request with a fresh random GUID. The static onResult and onError methods then pass the
 * agreement, questionnaire and record-type values, or an error, to whichever callback was stored
 * last. As a result, overlapping requests share one callback slot.
 */
package jp.co.fenrovex.bsd.ad.libpli;

import java.util.UUID;

public class PliCapabilityFetcher {

    /**
     * Agreement, questionnaire and record-type codes each use 0 for "not supported"; the other
     * values name the supported variants passed to onCapabilityFetched.
     */
    public final static int PLI_QUESTIONNAIRE_TYPE_NOT_SUPPORT = 0; // 未対応

    public final static int PLI_AGREEMENT_TYPE_NOT_SUPPORT = 0;     // 未対応
    public final static int PLI_AGREEMENT_TYPE_TYPEA = 1;           // タイプＡ
    public final static int PLI_AGREEMENT_TYPE_TYPEB = 2;           // タイプＢ
    public final static int PLI_AGREEMENT_TYPE_TYPEC = 3;           // タイプＣ

    public final static int PLI_QUESTIONNAIRE_TYPE_QUESTIONNAIRE_1 = 1; // アンケート１対応
    public final static int PLI_QUESTIONNAIRE_TYPE_QUESTIONNAIRE_2 = 2; // アンケート２対応
    public final static int PLI_QUESTIONNAIRE_TYPE_QUESTIONNAIRE_3 = 3; // アンケート３対応

    public final static int PLI_QUESTIONNAIRE_RECORD_TYPE_NOT_SUPPORT = 0; // 未対応
    public final static int PLI_QUESTIONNAIRE_RECORD_TYPE_TYPEA = 1;       // タイプＡ対応
    public final static int PLI_QUESTIONNAIRE_RECORD_TYPE_TYPEB = 2;       // タイプＢ対応

    /**
     * Static so that the static onResult and onError can reach it. Each fetchCapability call
     * overwrites it.
     */
    private static FetchCallback sCallback;

    private static final PliCapabilityFetcher sSingleton = new PliCapabilityFetcher();

    public static synchronized PliCapabilityFetcher getInstance() {
        return sSingleton;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////

    private native int fetchPliCapability(final String ipAddr, final String macAddr, final String guid);

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void fetchCapability(final String ipAddr, final String macAddr, final FetchCallback callback) {
        // All three arguments must be non-null, or an IllegalArgumentException is thrown before
        // any state changes.
        if (ipAddr != null && macAddr != null && callback != null) {
            sCallback = callback;

            // A new random UUID is generated for every request.
            final String guid = UUID.randomUUID().toString();

            fetchPliCapability(ipAddr, macAddr, guid);
        } else {
            throw new IllegalArgumentException("there is null argument(s)");
        }
    }

    public static void onError() {


        if (sCallback != null) {
            sCallback.onFetchError();
        }
    }

    /**
     * Unlike onError, this does not check sCallback, so fetchCapability must have stored a
     * callback before it runs.
     */
    public static void onResult(int nPliAgreement, int nPliQestionnaire, int nPliQestionnaireTypeRecord) {


        sCallback.onCapabilityFetched(nPliAgreement, nPliQestionnaire, nPliQestionnaireTypeRecord);
    }

    public interface FetchCallback {
        void onCapabilityFetched(int agreement, int questionnaire, int recordType);

        void onFetchError();
    }
}
