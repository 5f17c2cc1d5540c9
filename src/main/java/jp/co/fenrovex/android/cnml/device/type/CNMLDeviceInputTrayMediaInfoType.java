/*
 * Describes one input tray: its name, number and type, the size and orientation of the loaded
 * medium, whether a medium is detected, and a list of integer aliases. All state is private and
 * the constructor is private, so outside code can only read it through the getters. The getters
 * return the stored references directly, so a caller that receives the alias list shares that same
 * list object with this instance.
 */
package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 *  Inputトレイ（給紙対象）情報種別.<br>
 */
@SuppressWarnings("unused")
public final class CNMLDeviceInputTrayMediaInfoType
{
    private String mTrayName;

    private int mTrayNumber;

    private TrayType mTrayType;

    /**
     * The medium size is held as a string identifier, while the tray type, orientation and detect
     * flag use the nested enums.
     */
    private String mMediumSizeID;

    private DetectFlag mDetectFlag;

    private MediumOrientation mMediumOrientation;

    /**
     * Boxed integers in a mutable list; getAlias hands out this exact list rather than a copy.
     */
    private ArrayList<Integer> mAlias;

    /** Detect Flag.<br> */
    public enum DetectFlag
    {
        /** NOT_DETECT.<br> */
        NOT_DETECT,
        /** DETECT.<br> */
        DETECT
    }

    /** TrayType.<br> */
    public enum TrayType
    {
        /** OTHER.<br> */
        OTHER,
        /** MANUAL.<br> */
        MANUAL,
        /** SPECIAL_MANUAL.<br> */
        SPECIAL_MANUAL,
        /** CASSETTE.<br> */
        CASSETTE,
        /** DECK.<br> */
        DECK,
        /** LARGE_DECK.<br> */
        LARGE_DECK,
        /** DECK_PEDESTAL.<br> */
        DECK_PEDESTAL,
        /** ROLL.<br> */
        ROLL,
        /** EFD.<br> */
        EFD
    }

    /** MediumOrientation.<br> */
    public enum MediumOrientation
    {
        /** OTHER.<br> */
        OTHER,
        /** SHORT_EDGE_FEED.<br> */
        SHORT_EDGE_FEED,
        /** LONG_EDGE_FEED.<br> */
        LONG_EDGE_FEED
    }

    /**
     * Private, so no code outside this class can create an instance with new.
     */
    private CNMLDeviceInputTrayMediaInfoType()
    {
    }

    /**
     * @return Alias.<br>
     */
    @Nullable
    public ArrayList<Integer> getAlias()
    {
        // Returns the stored list itself, so changes a caller makes through it alter this tray's
        // aliases.
        return this.mAlias;
    }

    /**
     * @return 給紙対象DetectFlag.<br>
     */
    @Nullable
    public DetectFlag getDetectFlag()
    {
        return this.mDetectFlag;
    }

    /**
     * @return media sheet orientation.<br>
     */
    @Nullable
    public MediumOrientation getMediumOrientation()
    {
        return this.mMediumOrientation;
    }

    /**
     * @return media sheet size.<br>
     */
    @Nullable
    public String getMediumSizeID()
    {
        return this.mMediumSizeID;
    }

    /**
     * @return トレイ名.<br>
     */
    @Nullable
    public String getTrayName()
    {
        return this.mTrayName;
    }

    /**
     * @return トレイ番号.<br>
     */
    public int getTrayNumber()
    {
        // The number is a primitive, so unlike the other getters this one never returns null; an
        // unassigned number reads as 0.
        return this.mTrayNumber;
    }

    /**
     * @return TrayType.<br>
     */
    @Nullable
    public TrayType getTrayType()
    {
        return this.mTrayType;
    }

}
