package jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication;

import app.strings.StringPair;
import app.strings.StringHolder;

public class SnmpCommunicator {

    private static final int DISCOVERY_LIMIT = 2;
    private static final int INITIAL_VALUE = 0;
    private static final int NIC_INDEX_UNDEFINED = -1;

    private String mSendIp;
    private String mHostIp;
    private int mSha2SupportInfo;    // Flag for checking if the device (printer) supports SHA-2 (important) {0: Not yet set , 1: Supported , 2: Not supported}

    // Output data
    private static int mOutErrorIndex;
    /**
     * Static, so all instances share these outputs. Calls from two communicators must not overlap,
     * or they will read each other's values.
     */
    private static int mOutErrorStatus;
    private static int mOutIntValue;
    private static int mOutMsgId;


    public SnmpCommunicator(StringPair targetIpHostIp) {
        // first is the address packets are sent to; second is the local host address passed to the
        // native layer.
        mSendIp = targetIpHostIp.first;
        mHostIp = targetIpHostIp.second;
        mSha2SupportInfo = INITIAL_VALUE;
    }


    private Object communicate(int command, StringHolder oidStr) {
        int i;

        // The support check runs only on the first call. A result of 0 (communication failed) is
        // not stored, so the next call tries again.
        if (mSha2SupportInfo == INITIAL_VALUE) {
            int checkValue = getSha2SupportInfo();
            if (checkValue == INITIAL_VALUE) { // If communication fails, return failed
                return failed(command);
            }
            else if (checkValue == 1) {
                mSha2SupportInfo = 1; // SHA-2 supported
            }
            else { // Match "no support" for all other cases
                mSha2SupportInfo = 2;
            }
        }

        // The SHA-2 check comes before this because getSha2SupportInfo builds and sends its own
        // packet through the same native calls.
        createPacket(3);

        if (setMsgId(1) != 0) {
            return failed(command);
        }

        if (enableReportableFlag(true) != 0) {
            return failed(command);
        }

        if (setCommand(command) != 0) {
            return failed(command);
        }

        int check = addOid(oidStr.value, 5, null, 0);
        if (check != 0) {
            return failed(command);
        }

        int nicIndex = getNicIndex();
        if (nicIndex == NIC_INDEX_UNDEFINED) {
            return failed(command);
        }

        if (!createCommInstance(mSendIp, mHostIp, nicIndex)) {
            return failed(command);
        }

        // Up to DISCOVERY_LIMIT (2) attempts. check keeps the last result, so two failures end the
        // request.
        for (i = 0; i < DISCOVERY_LIMIT; i++) {
            check = discoveryV3();
            if (check == 0) {
                break;
            }
        }
        if (check != 0) {
            return failed(command);
        }

        // USM is configured only for devices that reported SHA-2 support (1). For 2, discovery is
        // followed directly by comm().
        if (mSha2SupportInfo == 1) {
            if (setUsm() != 0) {
                return failed(command);
            }
        }

        check = comm();
        if (check != 0) {
            return failed(command);
        }

        // Reset first so a stale value cannot pass. The reply must carry the ID 1 that was set by
        // setMsgId(1).
        mOutMsgId = 0;
        if (getMsgId() != 0) {
            return failed(command);
        }
        if (mOutMsgId != 1) {
            return failed(command);
        }

        // Reset so a value from an earlier call cannot hide an error in this reply.
        mOutErrorStatus = 0;
        if (getErrorStatus() != 0) {
            return failed(command);
        }
        if (mOutErrorStatus != 0) {
            mOutErrorIndex = 0;
            if (getErrorIndex() != 0) {
                return failed(command);
            }
            return failed(command);
        }

        // Exactly one OID was added, so a reply with any other count is rejected.
        if (getOidCount() != 1) {
            return failed(command);
        }

        if (getOid(0) != 0) {
            return failed(command);
        }

        int syntax = getOidSyntax();
        // Command 0xa3 yields a Boolean: TRUE unless the syntax is 0x80 or 0x81. 0xa0 yields an
        // Integer for syntax 2 and a String otherwise. Every other command fails.
        if (command == 0xa3) {
            if (syntax == 0x80) {
                return failed(command);
            }
            else if (syntax == 0x81) {
                return failed(command);
            }
            return Boolean.TRUE;
        }
        else if (command == 0xa0) {
            if (syntax == 2) {
                mOutIntValue = 0;
                if (octetsToInt() != 0) {
                    return failed(command);
                }
                return mOutIntValue;
            }
            else {
                return getOidValue();
            }
        }
        return failed(command);
    }

    /**
     * The failure value depends on the command: Boolean.FALSE for 0xa3, null for anything else.
     * Callers cast the result accordingly.
     */
    private Object failed(int command) {
        if (command == 0xa3) {
            return Boolean.FALSE;
        }
        return null;
    }

    private int toInt(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // -1: no value, the same as the callers' "unknown"
        return -1;
    }

    /*-------------------------------------------------------------------------*/
    /*  set output data                                                        */
    /*-------------------------------------------------------------------------*/
    private static void setOutErrorIndex(int outErrorIndex) {
        mOutErrorIndex = outErrorIndex;
    }

    private static void setOutErrorStatus(int outErrorStatus) {
        mOutErrorStatus = outErrorStatus;
    }

    private static void setOutIntValue(int outIntValue) {
        mOutIntValue = outIntValue;
    }

    private static void setOutMsgId(int outMsgId) {
        mOutMsgId = outMsgId;
    }

    /*-------------------------------------------------------------------------*/
    /*  public Method                                                          */
    /*-------------------------------------------------------------------------*/
    /* Obtaining Authentication Flag */
    public int getAuthentication() {
        // Only an Integer result (a reply with syntax 2) is returned; anything else yields -1.
        return toInt(communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.6.0")));
    }

    /* Obtaining Device ID */
    public String getDeviceId() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1"));
    }

    /* Obtaining Serial Number */
    public String getSerialNumber() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.2.1.8.1.3.1.1"));
    }

    /* Obtain information on whether SHA-2 is supported */
    // Return value: 0 - communication failed 1 - supported 2 - not supported
    public int getSha2SupportInfo() {
        // Returns 0 for a failure, 1 for supported and 2 for not supported. Only 0 makes
        // communicate() retry on its next call.
        int check;

        /* Create SNMP packet */
        createPacket(1);

        /* Set command */
        if (setCommand(0xa0) != 0) {
            return 0;
        }

        /* Set next OID */
        check = addOid("1.3.6.1.4.1.1602.1.3.2.100.3.1.0", 5, null, 0);
        if (check != 0) {
            return 0;
        }

        /* Set next OID */
        check = addOid("1.3.6.1.4.1.1602.1.3.2.100.3.2.0", 5, null, 0);
        if (check != 0) {
            return 0;
        }

        /* Get NicIndex */
        int nicIndex = getNicIndex();
        if (nicIndex == NIC_INDEX_UNDEFINED) {
            return 0;
        }

        /* Create SNMP communication class instance */
        if (createCommInstance(mSendIp, mHostIp, nicIndex) == false) {
            return 0;
        }

        /* Packet transmission */
        if (comm() != 0) {
            return 0;
        }

        setOutErrorStatus(INITIAL_VALUE);
        if (getErrorStatus() != 0) {
            return 0;
        }
        // An SNMP error status in the reply counts as "not supported" (2), not as a communication
        // failure.
        if (mOutErrorStatus != 0) {
            return 2;
        }

        if (getOidCount() == 0) {
            return 0;
        }

        if (getOid(0) != 0) {
            return 0;
        }

        // Return true if supported
        if (!checkInitSetupAuthenticationSupportFlags())
        {
            return 2;
        }

        if (getOid(1) != 0) {
            return 0;
        }

        if (checkInitSetupAuthenticationSupportValues()) {
            return 1;
        }

        return 2;
    }

    /* Obtaining SSID */
    public String getSsid() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.3.0"));
    }

    /* Obtaining WEP PID */
    public int getWepPid() {
        return toInt(communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.101.0")));
    }

    /* Obtaining WEP PID 1 Password */
    public String getWepPid1Password() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.102.0"));
    }

    /* Obtaining WEP PID 2 Password */
    public String getWepPid2Password() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.103.0"));
    }

    /* Obtaining WEP PID 3 Password */
    public String getWepPid3Password() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.104.0"));
    }

    /* Obtaining WEP PID 4 Password */
    public String getWepPid4Password() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.105.0"));
    }

    /* Obtaining Wpa3 passphrase */
    public String getWpa3Password() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.111.0"));
    }

    /* WPA/WPA2 Password */
    public String getWpaPassword() {
        return (String) communicate(0xa0, new StringHolder("1.3.6.1.4.1.1602.1.3.2.100.10.110.0"));
    }


    /*-------------------------------------------------------------------------*/
    /*  native method                                                          */
    /*-------------------------------------------------------------------------*/
    /* Create data packet */
    private native void createPacket(int pduType);

    /* Set message ID */
    private native int setMsgId(int msgId);

    /* Set report flag */
    private native int enableReportableFlag(boolean enableFlag);

    /* Set command */
    private native int setCommand(int pduType);

    /* Add OID */
    private native int addOid(String oid, int syntax, String val, int len);

    /* Get NIC Index */
    private native int getNicIndex();

    /* Create SNMP communication class instance */
    private native boolean createCommInstance(String targetIpAddress, String hostIpAddress, int netCardIndex);

    /* Communication connection (Discovery V3) */
    private native int discoveryV3();

    /* USM configuration (Performed after receiving an Engine ID after discovery) */
    private native int setUsm();

    /* Packet send/receive */
    private native int comm();

    /* Get message ID */
    private native int getMsgId();

    /* Get error status */
    private native int getErrorStatus();

    /* Get error index */
    private native int getErrorIndex();

    /* Get number of OIDs */
    private native int getOidCount();

    /* Get OID */
    private native int getOid(int index);

    /* Get OID string */
    private native String getOidStr();

    /* Get OID syntax */
    private native int getOidSyntax();

    /* Get OID value */
    private native String getOidValue();

    /* Octets -> Integer conversion */
    private native int octetsToInt();

    private native boolean checkInitSetupAuthenticationSupportFlags();

    private native boolean checkInitSetupAuthenticationSupportValues();
}
