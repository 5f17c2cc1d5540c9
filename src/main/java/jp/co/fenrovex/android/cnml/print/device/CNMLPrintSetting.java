/*
 * Holds one printer's print settings, split between keys that CNMLPrintSettingKey.isMod accepts,
 * kept in a native settings object from the "mprint" library, and a fixed set of local keys kept
 * as Java string fields. The printer constructor creates and configures the native object from the
 * printer's family name and device options, then refreshes it and applies defaults through
 * setValue. Reads of native keys go through createItemList, which caches the item list and chosen
 * value of the last key read; setValue and updateSettingSource clear that cache so the next read
 * fetches fresh data. setValue checks emptiness, change and range via checkFineValue, remaps page
 * sizes, then writes either to native or to a local field. terminate destroys the native object,
 * after which getNativeObject returns null.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceUserAuthenticationSupportType;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintDeviceOptionParamsKey;
import jp.co.fenrovex.android.cnml.print.device.key.CNMLPrintSettingKey;
import jp.co.fenrovex.android.cnml.print.device.type.CNMLPrintPdlDebugModeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingAuthenticateWhenPrintType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingCheckUserWhenSecuredType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingColorModeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingDateType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingDuplexType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingInputSlotType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingJobExecModeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingMarginType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingMediaTypeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingNumberUpType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingOutputPartitionType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageOrientationType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingResolutionType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingReversePrintType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleLocationType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingUnusedPageRangeType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingUserManagementType;

public class CNMLPrintSetting implements CNMLSettingInterface {
    /**
     * Scale factor for setPdfFirstPageSize: a pair (8.5, 11.0) is stored as (612.0, 792.0).
     */
    private static final double RESOLUTION_72 = 72.0;

    /**
     * Inclusive bounds that checkFineValue enforces for Copies, so "1" and "99" pass and "0" or
     * "100" fail.
     */
    public static final int COPIES_VALUE_MAX = 99;
    public static final int COPIES_VALUE_MIN = 1;
    /**
     * Lower bound for both ends of the print range; both ends also start at this value in each
     * constructor.
     */
    public static final int PRINT_RANGE_VALUE_MIN = 1;
    /**
     * Inclusive bounds for UserBox; setValue resets UserBox to the minimum when JobExecMode
     * becomes "Store" and the current value falls outside them.
     */
    public static final int USER_BOX_VALUE_MAX = 99;
    public static final int USER_BOX_VALUE_MIN = 0;

    /**
     * Null when no printer was given, when the setting type is neither 0 nor 1, or when the
     * printer reports no name; getContents then returns null and setValue returns false.
     */
    protected final @Nullable String mFamilyName;
    /**
     * Chooses which printer family name the constructor uses: 0 for print, 1 for PDF direct.
     */
    protected final int mSettingType;

    /**
     * Cache of the last native key read: its chosen value and its enabled items, filled by
     * createItemList and reset to null whenever native state changes.
     */
    private @Nullable String mLastKey;
    private @Nullable String mLastValue;
    private @Nullable List<NativeItem> mLastItemList;


    /**
     * Local-only settings, read and written through getLocalVal and setLocalVal and never sent to
     * the native object by this class.
     */
    private @Nullable String mUserName;
    private @Nullable String mMarginType;
    private @Nullable String mPrintRangeFrom;
    private @Nullable String mPrintRangeTo;
    private @Nullable String mNumberUp;
    private @Nullable String mCheckUserWhenSecured;
    private @Nullable String mResolution;
    private @Nullable String mDomainName;
    private @Nullable String mUnusedPageRange;
    private @Nullable String mPageOrientation;
    private @Nullable String mDate;

    /**
     * Never null: both constructors set OFF and setPdlDebugMode ignores null.
     */
    private @NonNull CNMLPrintPdlDebugModeType mPdlDebugMode;
    /**
     * Stored already multiplied by RESOLUTION_72.
     */
    private @Nullable Pair<Double, Double> pdfFirstPageSize;

    /**
     * Native settings handle; null when creation was skipped or failed, and set back to null by
     * terminate.
     */
    private @Nullable Object mNativeObject;

    private boolean mImageConvertedFromLandscape;

    /**
     * Without a printer there is no family name and no native object, so setValue always returns
     * false and getValue only answers PageSize with its default.
     */
    public CNMLPrintSetting(final int settingType) {
        this.mLastKey = null;
        this.mLastValue = null;
        this.mLastItemList = null;
        this.mUserName = Build.MODEL;
        this.mMarginType = CNMLPrintSettingMarginType.getDefault();
        this.mPrintRangeFrom = String.valueOf(PRINT_RANGE_VALUE_MIN);
        this.mPrintRangeTo = String.valueOf(PRINT_RANGE_VALUE_MIN);
        this.mNumberUp = CNMLPrintSettingNumberUpType.getDefault();
        this.mCheckUserWhenSecured = CNMLPrintSettingCheckUserWhenSecuredType.getDefault();
        this.mResolution = CNMLPrintSettingResolutionType.getDefault();
        this.mDomainName = "";
        this.mUnusedPageRange = CNMLPrintSettingUnusedPageRangeType.getDefault();
        this.mPageOrientation = CNMLPrintSettingPageOrientationType.getDefault();
        this.mDate = CNMLPrintSettingDateType.getDefault();
        this.mPdlDebugMode = CNMLPrintPdlDebugModeType.OFF;

        this.mNativeObject = null;

        this.mImageConvertedFromLandscape = false;

        this.mSettingType = settingType;
        this.mFamilyName = null;
    }

    /**
     * Builds the native settings for the printer, configures it from printer properties and device
     * options, then refreshes it and sets default values; each step after the family lookup is
     * skipped once a required piece is missing.
     */
    public CNMLPrintSetting(
        @Nullable final CNMLPrinter printer,
        final int settingType
    ) {
        this.mLastKey = null;
        this.mLastValue = null;
        this.mLastItemList = null;
        this.mUserName = Build.MODEL;
        this.mMarginType = CNMLPrintSettingMarginType.getDefault();
        this.mPrintRangeFrom = String.valueOf(PRINT_RANGE_VALUE_MIN);
        this.mPrintRangeTo = String.valueOf(PRINT_RANGE_VALUE_MIN);
        this.mNumberUp = CNMLPrintSettingNumberUpType.getDefault();
        this.mCheckUserWhenSecured = CNMLPrintSettingCheckUserWhenSecuredType.getDefault();
        this.mResolution = CNMLPrintSettingResolutionType.getDefault();
        this.mDomainName = "";
        this.mUnusedPageRange = CNMLPrintSettingUnusedPageRangeType.getDefault();
        this.mPageOrientation = CNMLPrintSettingPageOrientationType.getDefault();
        this.mDate = CNMLPrintSettingDateType.getDefault();
        this.mPdlDebugMode = CNMLPrintPdlDebugModeType.OFF;

        this.mNativeObject = null;

        this.mImageConvertedFromLandscape = false;

        this.mSettingType = settingType;

        // A null printer leaves the object in the same state as the printer-less constructor.
        if (printer == null) {
            this.mFamilyName = null;
            return;
        }

        // 0: print, 1: PDF direct
        switch (settingType) {
            case 0:
                this.mFamilyName = printer.getFamilyName();
                break;
            case 1:
                this.mFamilyName = printer.getPdfDirectFamilyName();
                break;
            default:
                this.mFamilyName = null;
                break;
        }
        // No family name means no native object is created and no defaults are applied.
        if (this.mFamilyName == null) {
            return;
        }

        CNMLUtil.setDataPathToNative();

        // True only for a printer that was not manually registered, supports BDL JPEG and is not
        // color.
        boolean isBJLimage = !printer.isManuallyRegister() && printer.isBDLJpegSupport()
                && !printer.isColor();
        String address = null;
        String queueName = null;
        int language;
        final HashMap<CNMLPrintDeviceOptionParamsKey, Object> deviceOptionParams =
                printer.getDeviceOptionParams();
        // The values are read in order, so a bad entry keeps earlier ones: if the LANGUAGE_CODE
        // entry is missing, unboxing null throws, the exception is caught, the language falls back
        // to 0 and address and queueName keep what was read.
        try {
            address = (String) deviceOptionParams.get(CNMLPrintDeviceOptionParamsKey.ADDRESS);
            queueName = (String) deviceOptionParams.get(
                    CNMLPrintDeviceOptionParamsKey.CUPS_QUEUE_NAME
            );
            language = (Integer) deviceOptionParams.get(CNMLPrintDeviceOptionParamsKey.LANGUAGE_CODE);
        } catch (final Exception ignored) {
            language = 0;
        }

        this.mNativeObject = nativeCnopSettingsNew(
                this.mFamilyName, isBJLimage, address, queueName, language
        );
        // If native creation returned null, the configuration calls below are skipped.
        if (this.mNativeObject != null) {
            // Manually registered printers always count as large paper; others only when their
            // print feed direction is exactly "1".
            boolean largePaper = printer.isManuallyRegister();
            if (!largePaper) {
                largePaper = "1".equals(
                        printer.getPrintFeedDirection()
                );
            }
            nativeCnopSettingsSetLargePaper(this.mNativeObject, largePaper);

            // Passes the default locale's country code, which may be an empty string.
            final String country = Locale.getDefault().getCountry();
            nativeCnopSettingsSetLocale(this.mNativeObject, country);

            int userManagementSupportType = CNMLDeviceUserAuthenticationSupportType.toInt(
                    printer.getUserAuthenticationSupportType()
            );
            nativeCnopSettingsSetUsrManagement(this.mNativeObject, userManagementSupportType);

            // Only a positive additional-update timestamp turns the flag on; zero or negative
            // turns it off.
            if (printer.getAdditionalUpdateTimestampForPrint() > 0) {
                nativeCnopSettingsSetIsAdditionalUpdated(this.mNativeObject, true);
            } else {
                nativeCnopSettingsSetIsAdditionalUpdated(this.mNativeObject, false);
            }

            // Reverse order is on only when the support type is exactly "2"; any other value,
            // including null, gives false.
            String reverseOrderSupportType = printer.reverseOrderSupportType();
            boolean reverseOrder = "2".equals(
                    reverseOrderSupportType
            );
            nativeCnopSettingsSetReverseOrder(this.mNativeObject, reverseOrder);
        }
        // The refresh also clears the read cache, so the default values below are checked against
        // fresh native data.
        updateSettingSource(printer);

        initDefaultVaule(printer);
    }

    static {
        // Loads the library when the class is initialized, before any native method below can be
        // called.
        System.loadLibrary("mprint");
    }

    /**
     * Returns the native settings handle, or null; the isBDLJpeg argument receives the
     * constructor's isBJLimage flag.
     */
    private static native @Nullable Object nativeCnopSettingsNew(
        final String familyName,
        final boolean isBDLJpeg,
        final String ipAddress,
        final String queueName,
        final int languageCode
    );
    /**
     * Asked directly by isEnableSettingKey, without going through the read cache.
     */
    private static native boolean nativeCnopSettingsGetEnabled(
        final int modId,
        final Object indicator
    );
    /**
     * Its result is logged and becomes the return value of setValue for native keys.
     */
    private static native boolean nativeCnopSettingsSetValue(
        final int modId,
        final String value,
        final Object indicator
    );
    /**
     * May return null or contain null entries; createItemList skips both.
     */
    private static native @Nullable NativeItem[] nativeCnopSettingsGetDataList(
        final int modId,
        final Object settings
    );
    /**
     * Called by terminate with the current handle.
     */
    private static native void nativeCnopSettingsDestroy(final Object indicator);
    /**
     * Called by updateSettingSource, which ignores the returned int.
     */
    private static native int nativeCnopSettingsUpdate(final Object indicator);
    private static native void nativeCnopSettingsSetLocale(
        final Object indicator,
        final String locale
    );
    private static native void nativeCnopSettingsSetLargePaper(
        final Object indicator,
        final boolean largePaper
    );
    private static native void nativeCnopSettingsSetUsrManagement(
        final Object indicator,
        final int userManagement
    );
    private static native void nativeCnopSettingsSetIsAdditionalUpdated(
        final Object settings,
        final boolean isAdditionalUpdated
    );
    private static native void nativeCnopSettingsSetReverseOrder(
        final Object settings,
        final boolean reverseOrder
    );

    /**
     * Returns false for an empty value unless isEmptyEnable allows it, delegates enumerated keys
     * to their type's fineValue, range-checks the numeric keys and lets every other key pass.
     */
    private boolean checkFineValue(@Nullable final String key, @Nullable final String value) {
        if (!isEmptyEnable(key) && CNMLJCmnUtil.isEmpty(value)) {
            return false;
        }
        if ("NumberUpInDocument".equals(key)) {
            return CNMLPrintSettingNumberUpType.fineValue(value);
        } else if ("CheckUserWhenSecured".equals(key)) {
            return CNMLPrintSettingCheckUserWhenSecuredType.fineValue(value);
        } else if ("MarginType".equals(key)) {
            return CNMLPrintSettingMarginType.fineValue(value);
        } else if ("UserBox".equals(key)) {
            // A value that does not parse keeps -1, which is below the minimum, so "abc" fails
            // just like "100".
            int valueInt = -1;
            try {
                valueInt = Integer.valueOf(value);
            } catch (final NumberFormatException e) {
                // intは初期値のまま
            }
            if (valueInt < USER_BOX_VALUE_MIN || USER_BOX_VALUE_MAX < valueInt) {
                return false;
            }
        } else if ("Copies".equals(key)) {
            int valueInt = -1;
            try {
                valueInt = Integer.valueOf(value);
            } catch (final NumberFormatException e) {
                CNMLACmnLog.out(e);
                // intは初期値のまま
            }
            if (valueInt < COPIES_VALUE_MIN || COPIES_VALUE_MAX < valueInt) {
                return false;
            }
        } else if ("PrintRangeFrom".equals(key)) {
            // From must lie between 1 and the current To. With To at "5", From "3" passes and "6"
            // fails; if To does not parse, valueTo stays 0 and every From fails.
            int valueInt = -1;
            int valueTo = 0;
            try {
                valueInt = Integer.valueOf(value);
                valueTo = Integer.valueOf(this.mPrintRangeTo);
            } catch (final NumberFormatException e) {
                CNMLACmnLog.out(e);
                // intは初期値のまま
            }
            if (valueInt < PRINT_RANGE_VALUE_MIN || valueTo < valueInt) {
                return false;
            }
        } else if ("PrintRangeTo".equals(key)) {
            // To must be at least 1 and not below the current From. Because both start at "1",
            // widening the range to 3..10 needs To set to "10" before From is set to "3".
            int valueInt = -1;
            int valueFrom = 0;
            try {
                valueInt = Integer.valueOf(value);
                valueFrom = Integer.valueOf(this.mPrintRangeFrom);
            } catch (final NumberFormatException e) {
                CNMLACmnLog.out(e);
                // intは初期値のまま
            }
            if (valueInt < PRINT_RANGE_VALUE_MIN || valueInt < valueFrom) {
                return false;
            }
        } else if ("Resolution".equals(key)) {
            return CNMLPrintSettingResolutionType.fineValue(value);
        } else if ("UnusedPageRange".equals(key)) {
            return CNMLPrintSettingUnusedPageRangeType.fineValue(value);
        } else if ("PageOrientation".equals(key)) {
            return CNMLPrintSettingPageOrientationType.fineValue(value);
        }

        return true;
    }

    /**
     * Fills the read cache for a native key and returns true, or false for a null key, a
     * non-native key or a negative mod id. The native list is fetched only when the key differs
     * from mLastKey; for a repeated key nothing is fetched and the cache stays as it is.
     */
    private boolean createItemList(@Nullable final String key) {
        if (key == null) {
            return false;
        }

        if (!CNMLPrintSettingKey.isMod(key)) {
            return false;
        }

        final ArrayList<NativeItem> itemList = new ArrayList<NativeItem>();
        NativeItem[] nativeList = null;
        if (!key.equals(this.mLastKey)) {
            final int modId = CNMLPrintSettingKey.keyToModId(key);
            if (modId < 0) {
                return false;
            }
            nativeList = nativeCnopSettingsGetDataList(modId, this.mNativeObject);
        }

        String value = null;
        if (nativeList != null) {
            for (final NativeItem nativeItem : nativeList) {
                if (nativeItem == null) {
                    continue;
                }
                // Items whose mod id maps to no key, and disabled items, are left out, so the
                // cached list holds only enabled items.
                String nativeKey = CNMLPrintSettingKey.modIdToKey(NativeItem.getKey(nativeItem));
                if (nativeKey == null || !NativeItem.getEnable(nativeItem)) {
                    continue;
                }
                // Converts each item's value in place, using the item's own key rather than the
                // requested one, so later readers of the cache see application values.
                String nativeValue = NativeItem.getValue2(nativeItem);
                nativeValue = nativeToValue(nativeKey, nativeValue);
                NativeItem.setValue2(nativeItem, nativeValue);
                // For input keys every item overwrites value, so the last enabled item wins; for
                // other keys the last item flagged as selected wins, and value stays null if none
                // is.
                if (CNMLPrintSettingKey.isInput(key) || NativeItem.getSelect(nativeItem)) {
                    value = NativeItem.getValue2(nativeItem);
                }
                itemList.add(nativeItem);
            }
        }
        // The cache changes only on a key change; repeated reads of the same key reuse it until
        // setValue or updateSettingSource clears it.
        if (!key.equals(this.mLastKey)) {
            this.mLastKey = key;
            this.mLastValue = value;
            this.mLastItemList = itemList;
        }

        return true;
    }

    /**
     * Builds an enabled item that is marked selected only when localVal equals value; a null
     * localVal selects nothing.
     */
    private static CNMLSettingItem createSettingItem(
        @Nullable final String key,
        @Nullable final String value,
        @Nullable final String localVal
    ) {
        boolean select = false;
        if (localVal != null) {
            select = localVal.equals(value);
        }
        return new CNMLSettingItem(key, value, true, select);
    }

    /**
     * The only five keys that may be set to an empty value; setValue also skips its
     * unchanged-value check for them.
     */
    private static boolean isEmptyEnable(@Nullable final String key) {
        if ("JobAccountID".equals(key)) {
            return true;
        } else if ("JobAccountPassword".equals(key)) {
            return true;
        } else if ("SecuredPassword".equals(key)) {
            return true;
        } else if ("UserAuthenticationPassword".equals(key)) {
            return true;
        } else if ("DomainName".equals(key)) {
            return true;
        }
        return false;
    }

    /**
     * Maps native strings to application values for twelve keys through each type's nativeToValue;
     * any other key's value comes back unchanged. valueToNative covers the same twelve keys in the
     * other direction.
     */
    private static @Nullable String nativeToValue(
        @Nullable final String key,
        @Nullable String value
    ) {
        if ("JobExecMode".equals(key)) {
            value = CNMLPrintSettingJobExecModeType.nativeToValue(value);
        } else if ("PageSize".equals(key)) {
            value = CNMLPrintSettingPageSizeType.nativeToValue(value);
        } else if ("InputSlot".equals(key)) {
            value = CNMLPrintSettingInputSlotType.nativeToValue(value);
        } else if ("ColorMode".equals(key)) {
            value = CNMLPrintSettingColorModeType.nativeToValue(value);
        } else if ("Duplex".equals(key)) {
            value = CNMLPrintSettingDuplexType.nativeToValue(value);
        } else if ("Staple".equals(key)) {
            value = CNMLPrintSettingStapleType.nativeToValue(value);
        } else if ("StapleLocation".equals(key)) {
            value = CNMLPrintSettingStapleLocationType.nativeToValue(value);
        } else if ("AuthenticateWhenPrint".equals(key)) {
            value = CNMLPrintSettingAuthenticateWhenPrintType.nativeToValue(value);
        } else if ("UserManagement".equals(key)) {
            value = CNMLPrintSettingUserManagementType.nativeToValue(value);
        } else if ("OutputPartition".equals(key)) {
            value = CNMLPrintSettingOutputPartitionType.nativeToValue(value);
        } else if ("MediaType".equals(key)) {
            value = CNMLPrintSettingMediaTypeType.nativeToValue(value);
        } else if ("ReversePrint".equals(key)) {
            value = CNMLPrintSettingReversePrintType.nativeToValue(value);
        }
        return value;
    }

    /**
     * Applies the default page size, and the default user management only when additional update
     * is available and its timestamp is zero or negative; setValue returns false without writing
     * when the value is already current.
     */
    private void initDefaultVaule(@NonNull final CNMLPrinter printer) {
        setValue(
                "PageSize",
                CNMLPrintSettingPageSizeType.getDefault()
        );

        if (printer.isAvailableAdditionalUpdateForPrint()) {
            final long currentTimestamp = printer.getAdditionalUpdateTimestampForPrint();
            if (currentTimestamp <= 0) {
                setValue(
                        "UserManagement",
                        CNMLPrintSettingUserManagementType.getDefault()
                );
            }
        }
    }

    /**
     * Used by setValue to convert a value before it goes to the native object.
     */
    public static @Nullable String valueToNative(
        @Nullable final String key,
        @Nullable String value
    ) {
        if ("JobExecMode".equals(key)) {
            value = CNMLPrintSettingJobExecModeType.valueToNative(value);
        } else if ("PageSize".equals(key)) {
            value = CNMLPrintSettingPageSizeType.valueToNative(value);
        } else if ("InputSlot".equals(key)) {
            value = CNMLPrintSettingInputSlotType.valueToNative(value);
        } else if ("ColorMode".equals(key)) {
            value = CNMLPrintSettingColorModeType.valueToNative(value);
        } else if ("Duplex".equals(key)) {
            value = CNMLPrintSettingDuplexType.valueToNative(value);
        } else if ("Staple".equals(key)) {
            value = CNMLPrintSettingStapleType.valueToNative(value);
        } else if ("StapleLocation".equals(key)) {
            value = CNMLPrintSettingStapleLocationType.valueToNative(value);
        } else if ("AuthenticateWhenPrint".equals(key)) {
            value = CNMLPrintSettingAuthenticateWhenPrintType.valueToNative(value);
        } else if ("UserManagement".equals(key)) {
            value = CNMLPrintSettingUserManagementType.valueToNative(value);
        } else if ("OutputPartition".equals(key)) {
            value = CNMLPrintSettingOutputPartitionType.valueToNative(value);
        } else if ("MediaType".equals(key)) {
            value = CNMLPrintSettingMediaTypeType.valueToNative(value);
        } else if ("ReversePrint".equals(key)) {
            value = CNMLPrintSettingReversePrintType.valueToNative(value);
        }
        return value;
    }

    public @Nullable
    String getFamilyName() {
        return this.mFamilyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nullable List<CNMLSettingItem> getContents(@Nullable final String key) {
        // Returns null with no family name and for input keys; for native keys it also returns
        // null when the cache build fails or the list is empty, rather than an empty list.
        if (this.mFamilyName == null) {
            return null;
        }

        if (CNMLPrintSettingKey.isInput(key)) {
            return null;
        }

        List<CNMLSettingItem> itemList = null;

        if (CNMLPrintSettingKey.isMod(key)) {
            if (createItemList(key)) {
                final List<NativeItem> nativeItemList = this.mLastItemList;
                if (nativeItemList != null) {
                    final int itemCount = nativeItemList.size();
                    if (itemCount > 0) {
                        itemList = new ArrayList<CNMLSettingItem>(itemCount);
                        for (final NativeItem nativeItem : nativeItemList) {
                            if (nativeItem == null) {
                                continue;
                            }
                            // PageSizeの場合UserSettingPaperSizeは対象外
                            if (CNMLPrintSettingKey.keyToModId("PageSize")
                                    == NativeItem.getKey(nativeItem)
                            ) {
                                if (NativeItem.getValue2(nativeItem).equals(
                                            "UserSettingPaperSize"
                                        )
                                ) {
                                    continue;
                                }
                            }
                            final CNMLSettingItem settingItem = new CNMLSettingItem(
                                    key,
                                    NativeItem.getValue2(nativeItem),
                                    NativeItem.getEnable(nativeItem),
                                    NativeItem.getSelect(nativeItem)
                            );
                            itemList.add(settingItem);
                        }
                    }
                }
            }
        } else {
            // For local keys the list is always created, so an unknown key yields an empty list;
            // each choice is marked selected when it equals the stored local value.
            itemList = new ArrayList<CNMLSettingItem>();
            String value = null;

            if ("NumberUpInDocument".equals(key)) {
                final List<String> contents = CNMLPrintSettingNumberUpType.getContents();
                value = this.mNumberUp;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("CheckUserWhenSecured".equals(key)) {
                final List<String> contents = CNMLPrintSettingCheckUserWhenSecuredType.getContents();
                value = this.mCheckUserWhenSecured;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("MarginType".equals(key)) {
                final List<String> contents = CNMLPrintSettingMarginType.getContents();
                value = this.mMarginType;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("Resolution".equals(key)) {
                final List<String> contents = CNMLPrintSettingResolutionType.getContents();
                value = this.mResolution;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("UnusedPageRange".equals(key)) {
                final List<String> contents = CNMLPrintSettingUnusedPageRangeType.getContents();
                value = this.mUnusedPageRange;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("PageOrientation".equals(key)) {
                final List<String> contents = CNMLPrintSettingPageOrientationType.getContents();
                value = this.mPageOrientation;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }

            if ("Date".equals(key)) {
                final List<String> contents = CNMLPrintSettingDateType.getContents();
                value = this.mDate;
                for (final String content : contents) {
                    itemList.add(createSettingItem(key, content, value));
                }
            }
        }

        return itemList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @Nullable String getValue(@Nullable final String key) {
        // Returns null for a null key; with no family name it answers only PageSize, with its
        // default; native keys return the cached chosen value and local keys the stored field,
        // which is null for unknown keys.
        if (key == null) {
            return null;
        }

        String value = null;

        if (this.mFamilyName == null) {
            if ("PageSize".equals(key)) {
                value = CNMLPrintSettingPageSizeType.getDefault();
            }
        } else if (CNMLPrintSettingKey.isMod(key)) {
            if (createItemList(key)) {
                value = this.mLastValue;
            }
        } else {
            value = getLocalVal(key);
        }

        return value;
    }

    @Override
    public boolean isEnabled(@Nullable final String key) {
        // With no family name PageSize counts as enabled; any key the native check does not accept
        // is always enabled.
        if (this.mFamilyName == null) {
            if ("PageSize".equals(key)) {
                return true;
            }
        }

        if (!CNMLPrintSettingKey.isMod(key)) {
            return true;
        }

        // A native key is enabled only when at least one enabled item was cached for it.
        if (createItemList(key)) {
            final List<NativeItem> itemList = this.mLastItemList;
            return itemList != null && itemList.size() > 0;
        }

        return false;
    }

    /**
     * Asks the native object directly; false for a null or empty key or with no native object, and
     * true for any mod id of zero or below, while createItemList rejects only negative ids.
     */
    public boolean isEnableSettingKey(@Nullable final String key) {
        boolean result = false;
        if (key == null || key.length() <= 0) {
            return result;
        }
        if (this.mNativeObject == null) {
            return result;
        }
        int modId = CNMLPrintSettingKey.keyToModId(key);
        if (modId <= 0) { // modidがない場合は一律有効
            return true;
        }
        result = nativeCnopSettingsGetEnabled(modId, this.mNativeObject);

        return result;
    }

    /**
     * Returns the stored value for eleven local keys, or null for any other key; setLocalVal
     * writes the same eleven keys.
     */
    public @Nullable String getLocalVal(@Nullable final String key) {
        String value = null;

        if ("UserName".equals(key)) {
            value = this.mUserName;
        } else if ("MarginType".equals(key)) {
            value = this.mMarginType;
        } else if ("PrintRangeFrom".equals(key)) {
            value = this.mPrintRangeFrom;
        } else if ("PrintRangeTo".equals(key)) {
            value = this.mPrintRangeTo;
        } else if ("NumberUpInDocument".equals(key)) {
            value = this.mNumberUp;
        } else if ("CheckUserWhenSecured".equals(key)) {
            value = this.mCheckUserWhenSecured;
        } else if ("Resolution".equals(key)) {
            value = this.mResolution;
        } else if ("DomainName".equals(key)) {
            value = this.mDomainName;
        } else if ("UnusedPageRange".equals(key)) {
            value = this.mUnusedPageRange;
        } else if ("PageOrientation".equals(key)) {
            value = this.mPageOrientation;
        } else if ("Date".equals(key)) {
            value = this.mDate;
        }

        return value;
    }

    public @Nullable
    Object getNativeObject() {
        return this.mNativeObject;
    }

    /**
     * Set only by setImageConvertedFromLandscape; starts false in both constructors.
     */
    public boolean imageConvertedFromLandscape() {
        return this.mImageConvertedFromLandscape;
    }

    @Override
    public void terminate() {
        CNMLACmnLog.outObjectMethod(3, this, "terminate");
        nativeCnopSettingsDestroy(this.mNativeObject);
        this.mNativeObject = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setValue(@Nullable final String key, @Nullable String value) {
        if (this.mFamilyName == null) {
            return false;
        }

        if (key != null && isEnabled(key)) {
            final boolean emptyEnabled = isEmptyEnable(key);

            if (!emptyEnabled && CNMLJCmnUtil.isEmpty(value)) {
                return false;
            }
            // Reading the old value also fills the cache for this key, so the page size check
            // below works on the same data.
            final String oldValue = getValue(key);
            if (!emptyEnabled && CNMLJCmnUtil.stringEqual(value, oldValue)) {
                return false;
            }
            if (!checkFineValue(key, value)) {
                return false;
            }

            // If a page size is not among the offered choices, "Ledger" and "11x17" are swapped
            // when the other one is offered; "UserSettingPaperSize" passes through unchanged; any
            // other missing size becomes the default. For example "Ledger" with only "11x17"
            // offered is stored as "11x17".
            if ("PageSize".equals(key)) {
                final List<CNMLSettingItem> itemList = getContents(key);
                if (itemList != null) {
                    boolean found = false;
                    // The loop breaks at the first matching choice, so found ends true exactly
                    // when any choice matches.
                    for (final CNMLSettingItem item : itemList) {
                        if (item != null && CNMLJCmnUtil.stringEqual(value, item.getValue())) {
                            found = true;
                        } else {
                            found = false;
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (!found) {
                        final ArrayList<String> valueList = new ArrayList<String>();
                        for (final CNMLSettingItem item : itemList) {
                            valueList.add(item.getValue());
                        }
                        if ("Ledger".equals(value)
                                && valueList.contains("11x17")
                        ) {
                            value = "11x17";
                        } else if ("11x17".equals(value)
                                && valueList.contains("Ledger")
                        ) {
                            value = "Ledger";
                        } else if (!"UserSettingPaperSize".equals(
                                value)
                        ) {
                            value = CNMLPrintSettingPageSizeType.getDefault();
                        }
                    }
                }
            }

            // Stays false for local keys and for native keys whose mod id is zero or below, in
            // which case nothing is written.
            boolean result = false;
            if (CNMLPrintSettingKey.isMod(key)) {
                final int modId = CNMLPrintSettingKey.keyToModId(key);
                if (modId > 0) {
                    final String nativeValue = valueToNative(key, value);
                    // A value that converts to empty is refused before the native call, except for
                    // keys that allow empty values.
                    if (!emptyEnabled && CNMLJCmnUtil.isEmpty(nativeValue)) {
                        return false;
                    }
                    result = nativeCnopSettingsSetValue(modId, nativeValue, this.mNativeObject);
                    CNMLACmnLog.outObjectInfo(
                        2,
                        this,
                        "setValue",
                        "排他フラグ：" + result
                    );
                    // The native state may have changed, so the cache is cleared and the next read
                    // fetches fresh data.
                    this.mLastKey = null;
                    this.mLastValue = null;
                    this.mLastItemList = null;
                }
            } else {
                setLocalVal(key, value);
            }

            // After switching to "Store", the current UserBox value is checked again and reset to
            // 0 if it does not parse or falls outside 0..99; the nested call's result is not
            // returned.
            if ("JobExecMode".equals(key)) {
                if ("Store".equals(value)) {
                    // UserBoxのチェックFALSEでデフォルト値に戻す。
                    String localVal = getValue("UserBox");
                    boolean isFineValue = checkFineValue("UserBox", localVal);
                    if (!isFineValue) {
                        setValue("UserBox", String.valueOf(USER_BOX_VALUE_MIN));
                    }
                }
            }

            return result;
        }

        return false;
    }

    public void setImageConvertedFromLandscape(final boolean imageConvertedFromLandscape) {
        this.mImageConvertedFromLandscape = imageConvertedFromLandscape;
    }

    /**
     * Stores the value with no checks, so callers that skip setValue also skip checkFineValue;
     * returns false only for keys it does not own.
     */
    public boolean setLocalVal(@Nullable final String key, @Nullable final String value) {
        if ("UserName".equals(key)) {
            this.mUserName = value;
        } else if ("MarginType".equals(key)) {
            this.mMarginType = value;
        } else if ("PrintRangeFrom".equals(key)) {
            this.mPrintRangeFrom = value;
        } else if ("PrintRangeTo".equals(key)) {
            this.mPrintRangeTo = value;
        } else if ("NumberUpInDocument".equals(key)) {
            this.mNumberUp = value;
        } else if ("CheckUserWhenSecured".equals(key)) {
            this.mCheckUserWhenSecured = value;
        } else if ("Resolution".equals(key)) {
            this.mResolution = value;
        } else if ("DomainName".equals(key)) {
            this.mDomainName = value;
        } else if ("UnusedPageRange".equals(key)) {
            this.mUnusedPageRange = value;
        } else if ("PageOrientation".equals(key)) {
            this.mPageOrientation = value;
        } else if ("Date".equals(key)) {
            this.mDate = value;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Does nothing without a native object; otherwise refreshes the native settings and clears the
     * read cache.
     */
    public void updateSettingSource(@Nullable final CNMLPrinter printer) {
        if (this.mNativeObject != null) {
            nativeCnopSettingsUpdate(this.mNativeObject);
            this.mLastKey = null;
            this.mLastValue = null;
            this.mLastItemList = null;
        }
    }

    public @Nullable Pair<Double, Double> getPdfFirstPageSize() {
        return pdfFirstPageSize;
    }

    /**
     * The stored pair is new and scaled, so later changes to the caller's pair do not reach it.
     */
    public void setPdfFirstPageSize(@NonNull final Pair<Double, Double> pdfPageSize) {
        pdfFirstPageSize = new Pair<>(
                pdfPageSize.first * RESOLUTION_72,
                pdfPageSize.second * RESOLUTION_72
        );
    }

    public @NonNull CNMLPrintPdlDebugModeType getPdlDebugMode() {
        return this.mPdlDebugMode;
    }

    /**
     * Null is ignored, keeping the current mode.
     */
    public void setPdlDebugMode(
            @Nullable final CNMLPrintPdlDebugModeType pdlDebugModeType) {
        if (pdlDebugModeType != null) {
            this.mPdlDebugMode = pdlDebugModeType;
        }
    }

    public int getSettingType() {
        return this.mSettingType;
    }


    /**
     * One entry from the native data list: a mod id as key, a value that createItemList rewrites
     * in place to its application form, and enabled and selected flags fixed at creation.
     */
    public static class NativeItem {
        private final int mKey;
        private @Nullable String mValue;
        private final boolean mEnable;
        private final boolean mSelect;

        public NativeItem(
            final int nativeKey,
            @Nullable final String nativeValue,
            final boolean enable,
            final boolean select
        ) {
            this.mKey = nativeKey;
            this.mValue = nativeValue;
            this.mEnable = enable;
            this.mSelect = select;
        }

        public static boolean getEnable(final NativeItem nativeItem) {
            return nativeItem.mEnable;
        }

        public static int getKey(final NativeItem nativeItem) {
            return nativeItem.mKey;
        }

        public static boolean getSelect(final NativeItem nativeItem) {
            return nativeItem.mSelect;
        }

        public static String getValue2(final NativeItem nativeItem) {
            return nativeItem.mValue;
        }

        /**
         * The only mutator; it lets createItemList replace the native value with the converted one
         * in the cached item.
         */
        public static void setValue2(final NativeItem nativeItem, final String nativeValue) {
            nativeItem.mValue = nativeValue;
        }
    }
}
