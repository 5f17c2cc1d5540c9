/*
 * Wraps a native networking library in static helpers that classify address strings, wake devices,
 * look up DNS data and validate SNMPv3 credentials. Most methods forward straight to a native
 * function, and the static initializer loads the library before any of them can run.
 * createNetworkAddress sits between callers and the native wake-up call, adding an interface zone
 * to IPv6 broadcast or link-local targets. DNS availability is cached in two static fields for
 * thirty seconds, so under sequential use canCheckDevice and isExistsDNS call the native probe at
 * most once per window.
 */
package jp.co.fenrovex.android.cnml.common;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSnmpSettingInfo;
import jp.co.fenrovex.android.cnml.type.CNMLAddressFamily;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;

/**
 * CNMLNetwork is a class that supports ネットワーク関連の情報を扱う.
 */
public final class CNMLNetwork
{
    /** DNS の存在チェックのタイムアウト時間[ms]. */
    private static final long EXISTS_DNS_TIMEOUT = 30 * 1000L;
    /** DNS のプロパティを取得する件数. */
    private static final int MAX_DNS_PROPERTIES = 2;

    /**
     * Lock object guarding the paired update of existsDnsFlag and existsDnsCheckTime; it is
     * assigned in the static block right after the library load.
     */
    @NonNull
    private static final Object EXISTS_DNS_SYNC_OBJ;
    static
    {
        // Must run before any native method in this class is invoked; if the library cannot be
        // loaded, class initialization fails with an UnsatisfiedLinkError and none of these
        // helpers can be used.
        System.loadLibrary("mprint");
        EXISTS_DNS_SYNC_OBJ = new Object();
    }

    /**
     * DNS の存在フラグ.
     */
    private static boolean existsDnsFlag = false;

    /**
     * DNS の有無の最終チェック時間(ms).
     */
    private static long existsDnsCheckTime = 0;

    /**
     * デフォルトコンストラクタ。
     * 外部から生成させない。
     */
    private CNMLNetwork()
    {
        super();
    }

    //////////////////////////////////////////////////////////////////////////

    /**
     * 指定した名前のオブジェクトへの問い合わせを行うことが出来るかの判定を行う.
     *
     * <p>
     *     DNS名の場合は、DNSが存在するか判定する。
     * </p>
     * @param name オブジェクトの名前
     * @return 問い合わせを行うことができるか。true:可能, false:不可
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean canCheckDevice(@Nullable String name)
    {
        // Null or empty names are rejected outright, so nothing reaches the native classifier.
        if ((name == null) || (name.length() == 0)) {
            return false;
        } else if (isDNSName(name)) {
            // Host names can only be checked when a DNS server appears to exist, which comes from
            // the cached result of isExistsDNS.
            return isExistsDNS();
        } else {
            // Anything the native code does not classify as a DNS name is treated as a literal
            // address, which needs no resolver.
            return true;
        }
    }

    /**
     * IPv6のブロードキャストアドレスまたはリンクローカルアドレスに、ワイヤレスインターフェース名を付加して返す.
     *
     * @param broadcastAddress アドレス
     * @return 宛先アドレス
     */
    @Nullable
    public static String createNetworkAddress(@Nullable String broadcastAddress)
    {
        @Nullable
        String addr = null;

        if (broadcastAddress != null) {
            // Only IPv6 targets that the native checks flag as broadcast or link-local get a zone
            // suffix; IPv4 and other IPv6 strings pass through unchanged.
            if (isIPv6Address(broadcastAddress)
                && (isBroadcastAddress(broadcastAddress) || isLinkLocalAddress(broadcastAddress))) {
                // 宛先に%ワイアレスインターフェース名を付ける
                // 既に　%　が含まれているか確認して、無ければつけるようにする
                if (!broadcastAddress.contains("%")) {
                    // Example: a link-local address such as fe80::1 with no '%' becomes fe80::1,
                    // then '%', then the current Wi-Fi interface name from CNMLManager.
                    StringBuilder sb = new StringBuilder(broadcastAddress);
                    sb.append("%").append(CNMLManager.getWifiInterfaceName());
                    addr = sb.toString();
                }
            }
            // Reached when no suffix was added, including when a zone was already present, so the
            // input is returned as is; a null input yields null.
            if (addr == null) {
                addr = broadcastAddress;
            }
        }

        return addr;
    }

    /**
     * デバイスのウェークアップを行う.
     *
     * @param ipAddress IPアドレス
     * @param addressFamily アドレスファミリ
     */
    public static void deviceWakeUp(@Nullable String ipAddress, @NonNull CNMLAddressFamily addressFamily)
    {

        // An explicit address gets exactly one wake-up in the caller's address family, after zone
        // scoping.
        if (ipAddress != null) {
            // addressFamily を指定された場合、指定通りにデバイスウェークアップ
            ipAddress = createNetworkAddress(ipAddress);
            // The native result code is discarded, so failures are not reported to the caller.
            nativeCnmlNetworkDeviceWakeUp(ipAddress, addressFamily.getNativeValue());

        } else {
            // Without an address, the Wi-Fi find-mode bit flags decide which families are woken;
            // with both the IPv4 and IPv6 bits set, two wake-ups go out, IPv4 first.
            int findMode = CNMLManager.getWifiFindMode().getFlag();
            // v4
            if ((CNMLWifiFindModeType.IPV4.getFlag() & findMode) > 0) {
                // IPv4 passes a null target, leaving the destination to the native layer.
                nativeCnmlNetworkDeviceWakeUp(null, CNMLAddressFamily.IPV4.getNativeValue());
            }
            // v6
            if ((CNMLWifiFindModeType.IPV6.getFlag() & findMode) > 0) {
                // The IPv6 destination comes from the native layer and is zone-scoped like caller
                // addresses; if it is null, no IPv6 wake-up is sent.
                String ipv6Address = nativeCnmlNetworkGetWakeUpIPv6Address();
                ipv6Address = createNetworkAddress(ipv6Address);
                if (ipv6Address != null) {
                    nativeCnmlNetworkDeviceWakeUp(ipv6Address, CNMLAddressFamily.IPV6.getNativeValue());
                }
            }
        }
    }

    /**
     * AllNodeAddressの取得.
     *
     * @return AllNodeアドレス
     */
    @Nullable
    public static String getAllNodeAddress()
    {
        return nativeCnmlNetworkGetAllNodeAddress();
    }

    /**
     * DNSサーバIPアドレスリスト取得.
     *
     * @return List<String> DNSServer IP address List
     */
    @Nullable
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static List<String> getDNSAddressList()
    {
        // 使用可能状態判定
        Context context = CNMLManager.getContext();
        // Returns null rather than an empty list whenever the context, the connectivity service or
        // the link properties are unavailable.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager;
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        // リンクプロパティを取得
        LinkProperties links;
        // A SecurityException while reading the active network's link properties is logged and
        // handled like missing properties.
        try {
            links = manager.getLinkProperties(manager.getActiveNetwork());
        } catch (SecurityException e) {
            CNMLACmnLog.out(e);
            links = null;
        }
        if (links == null) {
            return null;
        }

        // DNSサーバアドレスを取得
        List<InetAddress> inetAddressList = links.getDnsServers();
        // Null entries are skipped and each address is converted to its textual host form, so the
        // list may be empty but holds no nulls.
        List<String> dnsList = new ArrayList<>();
        if (inetAddressList != null) {
            for (InetAddress address : inetAddressList) {
                if (address != null) {
                    dnsList.add(address.getHostAddress());
                }
            }
        }

        return dnsList;
    }

    /**
     * 引数として渡されたIPアドレスからDNSの逆引き名を取得して返却する.
     * @param ipAddress IPアドレス
     * @return 逆引き名
     */
    @Nullable
    public static String getDNSReverseName(@Nullable String ipAddress)
    {
        // Null or empty addresses return null without calling into native code.
        if (CNMLJCmnUtil.isEmpty(ipAddress)) {
            return null;
        }

        String addr = nativeCnmlNetworkGetDNSReverseName(ipAddress);
        return addr;
    }

    /**
     * ダイレクテッドアドレスを取得.
     *
     * @return String directed_address
     */
    @Nullable
    public static String getDirectedAddress()
    {
        return getDirectedAddress(null);
    }

    /**
     * IPアドレスがブロードキャストアドレスかチェックする
     *
     * @param ipAddress IP Address
     * @return true:ブロードキャストアドレス
     *
     */

    public static boolean isBroadcastAddress(@Nullable String ipAddress)
    {
        return nativeCnmlNetworkisBroadcastAddress(ipAddress);
    }

    /**
     *
     * snmp設定の整合性をチェックし、設定可能な状態かチェックする
     * @return true:問題なし false:問題あり
     */
    public static boolean isCheckSnmpSetting(@NonNull CNMLSnmpSettingInfo settingInfo)
    {
        // Defaults to valid: only SNMP_V3 settings are checked, so every other version returns
        // true.
        boolean ret = true;
        String userName;
        long securityLevel;
        long authType;
        long encryType;
        String authPassword;
        String encryPassword;
        switch (settingInfo.getSnmpVersion()) {
            case SNMP_V3:
                userName = settingInfo.getSnmpV3UserName();
                // Enum settings are converted to their native numeric codes before the native
                // consistency check.
                securityLevel = settingInfo.getSnmpV3SecurityLevel().getNativeValue();
                authType = settingInfo.getSnmpV3AuthAlgorithm().getNativeValue();
                authPassword = settingInfo.getSnmpV3AuthPassword();
                encryType = settingInfo.getSnmpV3PrivAlgorithm().getNativeValue();
                encryPassword = settingInfo.getSnmpV3PrivPassword();
                ret = nativeCnmlNetworkIsCheckSnmpV3Userinfo(userName, securityLevel,
                                                              authType, authPassword,
                                                              encryType, encryPassword);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * デバイスの hostname の形式かチェック.
     *
     * @return true : hostname 形式 false : hostname 以外
     */
    public static boolean isDNSName(@Nullable String ipAddress)
    {
        // A null string is never a host name, and it is not passed to native code.
        if (ipAddress == null) {
            return false;
        }

        return nativeCnmlNetworkIsDNSName(ipAddress);
    }

    /**
     * DNS の存在確認.
     *
     * @return true : DNS が存在する
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isExistsDNS()
    {
        // Starts from the cached flag, which is returned unchanged while the last check lies
        // within the 30 second window.
        boolean exists = existsDnsFlag;
        long currentTime = System.currentTimeMillis();

        // Example: with existsDnsCheckTime at 100000 ms, a call at 120000 reuses the flag while
        // one at 130001 probes again; the initial value of 0 forces a probe on the first call.
        if (currentTime > existsDnsCheckTime + EXISTS_DNS_TIMEOUT) {
            // Fixed two-slot array: with three servers only the first two are passed, and with no
            // servers or a null list both slots stay null.
            String[] addresses = new String[MAX_DNS_PROPERTIES];
            List<String> dnsAddresses = getDNSAddressList();
            if (dnsAddresses != null) {
                int length = Math.min(dnsAddresses.size(), MAX_DNS_PROPERTIES);
                for (int i = 0; i < length; ++i) {
                    addresses[i] = dnsAddresses.get(i);
                }
            }
            exists = nativeCnmlNetworkIsExistDNS(addresses);
            // Flag and timestamp are written together under the lock so they describe the same
            // probe; the timestamp is taken after the probe completes.
            synchronized (EXISTS_DNS_SYNC_OBJ) {
                existsDnsFlag = exists;
                existsDnsCheckTime = System.currentTimeMillis();
            }
        }
        return exists;
    }

    /**
     * プリンタのIPアドレスのフォーマットを満たしているかチェック.
     *
     * @return true : フォーマット正常 false : フォーマット異常
     */
    public static boolean isIPAddress(@Nullable String ipAddress)
    {
        if (ipAddress == null) {
            return false;
        }

        // Any non-null string the native code does not classify as a DNS name counts as an IP
        // address; no separate format check is made here.
        return !nativeCnmlNetworkIsDNSName(ipAddress);
    }

    /**
     * ネットワークのプロトコルがIPv6のプロトコルかチェックします.
     * @param ipAddress IPアドレス
     * @return true :IPv6 false :IPv4
     */
    public static boolean isIPv6Address(@Nullable String ipAddress)
    {
        return nativeCnmlNetworkIsIPv6Address(ipAddress);
    }

    /**
     * IPアドレスがリンクローカルアドレスかチェックする
     *
     * <ul>
     * <li> ipAddress : IP Address
     * </ul>
     *
     * @return boolean YES:リンクローカルアドレス
     *
     */
    public static boolean isLinkLocalAddress(@Nullable String ipAddress)
    {
        return nativeCnmlNetworkIsLinkLocalAddress(ipAddress);
    }

    //////////////////////////////////////////////////////////////////////////

    /**
     * ダイレクテッドアドレスを取得.
     * @param addressFamily address family
     * @return String directed_address
     */
    @Nullable
    public static String getDirectedAddress(@Nullable String addressFamily)
    {
        return nativeCnmlNetworkGetDirectedAddress(addressFamily);
    }

    //////////////////////////////////////////////////////////////////////////

    /**
     * デバイスのウェークアップを行う.
     *
     * <ul>
     * <li> directedAddress : directed_address
     * <li> addressFamily : address family
     * </ul>
     *
     * @return 結果
     *
     */
    private static native long nativeCnmlNetworkDeviceWakeUp(String directedAddress, long addressFamily);

    /**
     * AllNodeAddressの取得.
     *
     * @return AllNodeアドレス
     *
     */
    @Nullable
    private static native String nativeCnmlNetworkGetAllNodeAddress();

    /**
     * IPアドレスから DNS の逆引き名を取得.
     * @param ipAddress IPアドレス
     * @return 逆引き名
     */
    @Nullable
    private static native String nativeCnmlNetworkGetDNSReverseName(String ipAddress);

    /**
     * ダイレクテッドアドレスを取得.
     *
     * <ul>
     * <li> interfaceName : interfaceName
     * </ul>
     *
     * @return String directed_address
     */
    @Nullable
    private static native String nativeCnmlNetworkGetDirectedAddress(String interfaceName);

    /**
     * IPv6の起床パケット宛先取得.
     *
     * @return 宛先アドレス
     */
    @Nullable
    private static native String nativeCnmlNetworkGetWakeUpIPv6Address();

    /**
     * SNMPv3のユーザ情報の整合性をチェックする.
     *
     * @return true:問題なし false:問題あり
     */
    private static native boolean nativeCnmlNetworkIsCheckSnmpV3Userinfo(String userName, long securityLevel,
            long authType, String authPassword,
            long encryType, String encryPassword);

    /**
     * デバイスの hostname の形式かチェック.
     *
     * <ul>
     * <li> ipaddress : ipaddress
     * </ul>
     *
     * @return true DNS hostname
     */
    private static native boolean nativeCnmlNetworkIsDNSName(String ipAddress);

    /**
     * DNS の存在確認.
     *
     * <ul>
     * <li> dnsServers : 取得した各DNSアドレス
     * </ul>
     *
     * @return true : DNS が存在する
     */
    private static native boolean nativeCnmlNetworkIsExistDNS(String[] dnsServers);

    /**
     * ネットワークのプロトコルがIPv6のプロトコルかチェックします.
     * @param ipAddress IPアドレス
     * @return true :IPv6 false :IPv4
     */
    private static native boolean nativeCnmlNetworkIsIPv6Address(String ipAddress);

    /**
     * IPアドレスがリンクローカルアドレスかチェックする.
     *
     * <ul>
     * <li> ipAddress : IP Address
     * </ul>
     *
     * @return boolean YES:リンクローカルアドレス
     *
     */
    private static native boolean nativeCnmlNetworkIsLinkLocalAddress(String ipAddress);

    /**
     * IPアドレスがブロードキャストアドレスかチェックする.
     *
     * <ul>
     * <li> ipAddress : IP Address
     * </ul>
     *
     * @return BOOL YES:ブロードキャストアドレス
     *
     */
    private static native boolean nativeCnmlNetworkisBroadcastAddress(String ipAddress);
}
