package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationWithoutStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;

/**
 * CLSSコマンド (XML) の作成.
 */
public class CLSSMakeCommand {

    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native String WrapperCLSSMakeCommandGetCapability(int serviceType);
    public native String WrapperCLSSMakeCommandGetConfiguration(int serviceType);
    public native String WrapperCLSSMakeCommandGetStatus(CLSSGetStatusParam param);
    public native String WrapperCLSSMakeCommandModeShift(CLSSModeShiftParam param);
    public native String WrapperCLSSMakeCommandStartJob(CLSSStartJobParam param);
    public native String WrapperCLSSMakeCommandEndJob(CLSSEndJobParam param);
    public native String WrapperCLSSMakeCommandCancelJob(CLSSCancelJobParam param);
    public native String WrapperCLSSMakeCommandSendData(CLSSSendDataParam param);
    public native String WrapperCLSSMakeCommandSetJobConfiguration(CLSSSetJobConfigurationParam param, String value);
    public native String WrapperCLSSMakeCommandSetPageConfiguration(CLSSSetPageConfigurationParam param);
    public native String WrapperCLSSMakeCommandSetConfiguration(CLSSSetConfigurationParam param, int type, String value);
    public native String WrapperCLSSMakeCommandSetConfigurationWithoutStartJob(CLSSSetConfigurationWithoutStartJobParam param);
    public native String WrapperCLSSMakeCommandRunConnectivityCheck();
    public native String WrapperCLSSMakeCommandResumeError();
    public native String WrapperCLSSMakeCommandPowerOff();

    public String getGetCapability(int serviceType) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandGetCapability(serviceType);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getGetConfigration(int serviceType) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandGetConfiguration(serviceType);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getGetStatus(CLSSGetStatusParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandGetStatus(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getModeShift(CLSSModeShiftParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandModeShift(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getStartJob(CLSSStartJobParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandStartJob(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getEndJob(CLSSEndJobParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandEndJob(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getCancelJob(CLSSCancelJobParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandCancelJob(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getSendData(CLSSSendDataParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandSendData(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getSetJobConfiguration(CLSSSetJobConfigurationParam param, String value) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandSetJobConfiguration(param, value);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getSetPageConfiguration(CLSSSetPageConfigurationParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandSetPageConfiguration(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getSetConfiguration(CLSSSetConfigurationParam param, int type, String value) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandSetConfiguration(param, type, value);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getSetConfigurationWithoutStartJob(CLSSSetConfigurationWithoutStartJobParam param) throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandSetConfigurationWithoutStartJob(param);
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getRunConnectivityCheck() throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandRunConnectivityCheck();
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getResumeError() throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandResumeError();
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }

    public String getPowerOff() throws CLSS_Exception {
        try {
            return WrapperCLSSMakeCommandPowerOff();
        } catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }
}
