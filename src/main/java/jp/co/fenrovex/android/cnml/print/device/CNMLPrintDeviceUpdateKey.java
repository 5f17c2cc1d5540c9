/*
 * Lists the device map keys that a printer device should refresh, and the list is filled once when
 * the class loads. The static list is shared by every instance, and get hands each caller its own
 * copy in insertion order, so the refreshed keys are always the same 23 entries.
 */
package jp.co.fenrovex.android.cnml.print.device;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceUpdateKeyInterface;

/**
 *  デバイスがアップデートすべきキーリストクラス
 */
public class CNMLPrintDeviceUpdateKey implements CNMLDeviceUpdateKeyInterface {

    /*-[Public Member Value]-----------------------------------------------*/
    /** デバイスHashmapキーリスト */
    @NonNull
    public static final List<String> UPDATEKEY_LIST = new ArrayList<>();

    /*-[Constructor]------------------------------------------------------*/
    /**
     * コンストラクタ
     */
    public CNMLPrintDeviceUpdateKey() {
    }

    /**
     * スタティックコンストラクタ
     */
    static {
        // Keys are appended in this order and get preserves it. They cover identity, network
        // addresses, print and BDL capability flags, status, and platform ID fields, 23 keys in
        // total.
        UPDATEKEY_LIST.add("MACAddress");
        UPDATEKEY_LIST.add("ModelName");
        UPDATEKEY_LIST.add("CanPdInfoProductName");
        UPDATEKEY_LIST.add("DeviceName");
        UPDATEKEY_LIST.add("IPAddress");
        UPDATEKEY_LIST.add("IPv6Address");
        UPDATEKEY_LIST.add("FunctionType");
        UPDATEKEY_LIST.add("PrintFeedDirection");
        UPDATEKEY_LIST.add("PrintSupportType");
        UPDATEKEY_LIST.add("BDLSupportType");
        UPDATEKEY_LIST.add("BDLImageSupportType");
        UPDATEKEY_LIST.add("BDLJPEGSupportType");
        UPDATEKEY_LIST.add("PDFDirectSupportType");
        UPDATEKEY_LIST.add("IsOEM");
        UPDATEKEY_LIST.add("IsEFI");
        UPDATEKEY_LIST.add("IsIVEC");
        UPDATEKEY_LIST.add("IsColor");
        UPDATEKEY_LIST.add("MFPStatusCode");
        UPDATEKEY_LIST.add("LocalizationCharacterSet");
        UPDATEKEY_LIST.add("Engine");
        UPDATEKEY_LIST.add("DeviceType");
        UPDATEKEY_LIST.add("PlatformId");
        UPDATEKEY_LIST.add("PlatformIdVersion");
    }

    /*-[Public Method]----------------------------------------------------*/
    @Override
    @NonNull
    public List<String> get() {
        // Builds a fresh ArrayList on each call, so adding or removing items on the result does
        // not change UPDATEKEY_LIST.
        return new ArrayList<>(UPDATEKEY_LIST);
    }

}
