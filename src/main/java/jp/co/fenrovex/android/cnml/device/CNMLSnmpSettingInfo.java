/*
 * Holds one set of SNMP connection settings: the protocol version, the community name, and the
 * SNMPv3 user, security level, authentication and privacy algorithms and passwords. The
 * constructor fixes every value, and the getters only read them back; no method here changes them.
 */
package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3AuthAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3PrivAlgorithmType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpV3SecurityLevelType;
import jp.co.fenrovex.android.cnml.type.CNMLSnmpVersionType;

public class CNMLSnmpSettingInfo {

    @NonNull
    private CNMLSnmpVersionType mSnmpVersion;
    @Nullable
    private String mSnmpCommunityName;
    @Nullable
    private String mSnmpV3UserName;
    @NonNull
    private CNMLSnmpV3SecurityLevelType mSnmpV3SecurityLevel;
    @NonNull
    private CNMLSnmpV3AuthAlgorithmType mSnmpV3AuthAlgorithm;
    /**
     * Both passwords, like the community name and user name, may be null and are returned exactly
     * as stored, so callers must handle null.
     */
    @Nullable
    private String mSnmpV3AuthPassword;
    @NonNull
    private CNMLSnmpV3PrivAlgorithmType mSnmpV3PrivAlgorithm;
    @Nullable
    private String mSnmpV3PrivPassword;


    /**
     * Each argument is stored as given, with no validation; CNMLDeviceWifiFinder checks an
     * instance with CNMLNetwork.isCheckSnmpSetting before a search uses it.
     */
    public CNMLSnmpSettingInfo(@NonNull final CNMLSnmpVersionType snmpVersion,
                               @Nullable final String snmpCommunityName,
                               @Nullable final String snmpV3UserName,
                               @NonNull final CNMLSnmpV3SecurityLevelType snmpV3SecurityLevel,
                               @NonNull final CNMLSnmpV3AuthAlgorithmType snmpV3AuthAlgorithm,
                               @Nullable final String snmpV3AuthPassword,
                               @NonNull final CNMLSnmpV3PrivAlgorithmType snmpV3PrivAlgorithm,
                               @Nullable final String snmpV3PrivPassword) {
        // The non-null enum fields are assigned directly from the arguments, so their getters
        // return the values passed to the constructor.
        mSnmpVersion = snmpVersion;
        mSnmpCommunityName = snmpCommunityName;
        mSnmpV3UserName = snmpV3UserName;
        mSnmpV3SecurityLevel = snmpV3SecurityLevel;
        mSnmpV3AuthAlgorithm = snmpV3AuthAlgorithm;
        mSnmpV3AuthPassword = snmpV3AuthPassword;
        mSnmpV3PrivAlgorithm = snmpV3PrivAlgorithm;
        mSnmpV3PrivPassword = snmpV3PrivPassword;
    }

    @Nullable
    public String getSnmpCommunityName() {
        return this.mSnmpCommunityName;
    }

    @NonNull
    public CNMLSnmpV3AuthAlgorithmType getSnmpV3AuthAlgorithm() {
        return this.mSnmpV3AuthAlgorithm;
    }

    @Nullable
    public String getSnmpV3AuthPassword() {
        return this.mSnmpV3AuthPassword;
    }

    @NonNull
    public CNMLSnmpV3PrivAlgorithmType getSnmpV3PrivAlgorithm() {
        return this.mSnmpV3PrivAlgorithm;
    }

    @Nullable
    public String getSnmpV3PrivPassword() {
        return this.mSnmpV3PrivPassword;
    }

    @NonNull
    public CNMLSnmpV3SecurityLevelType getSnmpV3SecurityLevel() {
        return this.mSnmpV3SecurityLevel;
    }

    @Nullable
    public String getSnmpV3UserName() {
        return this.mSnmpV3UserName;
    }

    @NonNull
    public CNMLSnmpVersionType getSnmpVersion() {
        return this.mSnmpVersion;
    }

}
