/*
 * Builds and parses the SOAP messages for a scan job run through the device applet, with all the
 * work done in native mscan code. performJob flattens a BitmapCache into the long positional
 * argument list of the native job builder. performJobResponse and performJobFault read a reply.
 * getJobStatus builds a status query for a job ID, and getJobStatusResponse parses its
 * notification. No state is kept between calls.
 */
package cpb.jp.co.canon.android.cnml.scan.meap.soap;

import params.BitmapCache;

public class CNMLSoapEnvelopeMeapScanService {
    static {
        System.loadLibrary("mscan");
    }
    /**
     * Takes twenty-two positional parameters. Several adjacent ones share the String type, so a
     * call that reorders them still compiles but sends values to the wrong native fields.
     */
    private native static String nativeCnmlPerformJob(
            String soap,
            String jobName,
            boolean authRequired,
            String owner,
            String forwardingStatus,
            String scanAccessIdList,
            String scanAccessPwList,
            String scanSendModel,
            String userName,
            String password,
            String[] favorites,
            String mail,
            String fax,
            String addressList,
            String contentType,
            String authRequest,
            String saveParamList,
            boolean densityCorrect,
            String colorMode,
            boolean splitScan,
            boolean doublePlex,
            String inputSize
    );
    private native static String nativeCnmlPerformJobFault(String xmlText);
    private native static CNMLSoapEnvelopeMeapScanJobResponse nativeCnmlPerformJobResponse(String xmlText);

    private native static String nativeCnmlGetJobStatus(String soap, String jobId);
    private native static CNMLSoapEnvelopeMeapScanJobNotification nativeCnmlGetJobStatusResponse(String xmlText);

    public static String performJob(String soap, BitmapCache params){
        // params must not be null, because the first field read in the native call below throws
        // NullPointerException otherwise.
        BitmapCache mParams = params;

        // These two locals never change, so every call passes the same false and null in their two
        // positions.
        boolean mUseAlternateJobId = false;
        String mAlternateJobId = null;

        // Arguments map by position, not by name. The reasons list is copied into a String array.
        // payload and tag are cast to String, which throws ClassCastException if either holds
        // another type. The trailing nulls and false values fill native parameters that params
        // does not supply.
        return nativeCnmlPerformJob(
                soap,
                mParams.name,
                mUseAlternateJobId,
                mAlternateJobId,
                mParams.id,
                mParams.owner,
                mParams.state,
                mParams.note,
                mParams.source,
                mParams.target,
                mParams.reasons.toArray(new String[0]),
                mParams.docName,
                (String) mParams.pairs.payload,
                (String) mParams.pairs.tag,
                null,
                null,
                null,
                false,
                mParams.mode,
                false,
                mParams.flags.enabled,
                mParams.flags.label
        );
    }

    /**
     * Parsing happens entirely in native code, and the Java side adds no check on the input
     * string.
     */
    public static CNMLSoapEnvelopeMeapScanJobResponse performJobResponse(String soap){
        return nativeCnmlPerformJobResponse(soap);
    }

    public static String performJobFault(String soap){
        return nativeCnmlPerformJobFault(soap);
    }

    /**
     * Builds the status query for one job ID; getJobStatusResponse parses the reply to it.
     */
    public static String getJobStatus(String soap, String jobId){
        return nativeCnmlGetJobStatus(soap, jobId);
    }

    public static CNMLSoapEnvelopeMeapScanJobNotification getJobStatusResponse(String soap){
        return nativeCnmlGetJobStatusResponse(soap);
    }
}
