package app.print2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.common.MediaCodes;
import app.dialog.ConfirmDialog;
import app.lantedor.CanonDevice;
import app.print.model2.PrintJob;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceInputTrayMediaInfoType;
import jp.co.fenrovex.android.cnml.device.type.CNMLDeviceInputTrayMediaInfoType.MediumOrientation;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * A utility class that provides helper methods used in Print.
 */
public final class PrintHelper
{
    /** Maximum number of characters that the destination can have. */
    public static final int MAX_DESTINATION_CHARACTERS_LENGTH   = 120;

    /** The maximum number of characters of the destination horizontally.(halfwidth) */
    public static final int MAX_DESTINATION_CHARACTERS_WIDTH    = 80;

    /**
     * Checks whether the destination matches the allowed character pattern
     * and shows an error dialog if it does not.
     * @param fragmentActivity activity that created the fragment.
     * @param value destination value
     * @return true if the destination matches the pattern,
     *         false otherwise or if the activity is not a MainActivity or the value is null.
     */
    public static boolean validateDestination(@Nullable final FragmentActivity fragmentActivity, @Nullable final String value)
    {
        // Without a MainActivity or a value, the method returns false and shows no dialog.
        if (((fragmentActivity instanceof MainActivity)) && (null != value))
        {
            // The pattern is the character range U+0020 to U+007E, the printable ASCII characters.
            if (CNMLJCmnUtil.isMatch(value, "\\u0020-\\u007E"))
            {
                return true;
            }

            final FragmentManager manager = ((MainActivity)fragmentActivity).getSupportFragmentManager();
            final String errDestinationTag = "APPOLON_SEND_DESTINATION_ERROR_TAG";

            // The tag lookup keeps repeated failed checks from stacking several error dialogs.
            // False is returned whether or not a dialog is shown.
            if (null == manager.findFragmentByTag(errDestinationTag))
            {
                ConfirmDialog.newWithMessageIds(null, R.string.appolon_err_msg_destination_error,
                                                R.string.al_button_ok,
                                                0, true)
                             .showDialog(manager, errDestinationTag);
            }
        }

        return false;
    }

    /**
     * Counts the comma-separated items in the given string.
     *
     * @param str the string to count the items of.
     * @return 0 for an empty string, otherwise the number of commas plus one.
     */
    public static int countItems(final String str)
    {
        // This counts commas by the length lost when they are removed. For "a,b,c", 5 - 3 = 2
        // commas.
        final int number = str.length() - str.replace(",", "").length();
        // A string with no commas is one item unless it is empty. Empty items count too, so ","
        // gives 2 and "a,b,c" gives 3.
        return (0 == number) ? (str.isEmpty() ? 0 : 1) : (number + 1);
    }

    /**
     * @param arrayAllJobs Array of PrintJobs from which the new name is to be extracted.
     * @return Return a unique title built from the job name resource with 'i'
     * a unique number beginning from 1.
     * Return an empty string if all 10 names are already used.
     */
    public static String generateUniqueName(final PrintJob[] arrayAllJobs)
    {
        final Context context = MyApplication.getAppContext();

        if (null == arrayAllJobs)
        {
            return "";
        }


        // Names are tried from 1 to 10 in order, so the lowest unused number wins. With 1 and 3
        // taken, the name with 2 is returned.
        for (int i = 0; i < 10; ++i)
        {
            final String newName = context.getString(R.string.job_name_dialog_title_text, String.valueOf(i + 1));
            boolean isNewNameUnique = true;

            // The scan stops at the first null entry, so jobs after a null slot are never
            // compared.
            for(final PrintJob printJob : arrayAllJobs)
            {
                if(null == printJob)
                {
                    break;
                }

                // Objects.equals lets a job with a null name pass without throwing, and such a job
                // never blocks a candidate.
                if(Objects.equals(printJob.getJobName(), newName))
                {
                    isNewNameUnique = false;
                }
            }

            if(isNewNameUnique)
            {
                return newName;
            }
        }

        // Return empty string if all names are already used.
        return "";
    }

    /**
     * Maps the paper name for a drop-down list.
     * @param context The Context for the application.
     * @param rptInputTray List of paper tray information from the printer.
     * @return Map of paper names for a drop-down list.
     */
    @NonNull
    public static HashMap mapDrawerPaperNames(@NonNull final Context context,
                                              @NonNull final ArrayList rptInputTray)
    {
        // List of paper tray information from the printer.
        final ArrayList<CNMLDeviceInputTrayMediaInfoType> DrawerList = new ArrayList<CNMLDeviceInputTrayMediaInfoType>();
        // Trays keep the order of rptInputTray, and only matching trays are collected. Drawer 1 is
        // therefore the first matching tray, not necessarily the first tray.
        for(final Object inputTray : rptInputTray)
        {
            final ArrayList<Integer> alisaList = ((CNMLDeviceInputTrayMediaInfoType)inputTray).getAlias();

            // Trays without an alias are skipped.
            if(null != alisaList && !alisaList.isEmpty())
            {
                // Add the tray if its first alias matches one of the known media codes.
                {
                    // Only the first alias of each tray is compared.
                    final int alias = alisaList.get(0).intValue();
                    for(final int mediaValue : MediaCodes.values(29))
                    {
                        final int mediaCode;

                        // The table maps 1-9 to 101-109, 10-14 to 121-125, 15-19 to 141-145, 20-28
                        // to 161-169 and 29 to 212. A tray is kept only if its first alias equals
                        // one of these codes.
                        switch(mediaValue)
                        {
                            case 1:
                                mediaCode = 101;
                                break;

                            case 2:
                                mediaCode = 102;
                                break;

                            case 3:
                                mediaCode = 103;
                                break;

                            case 4:
                                mediaCode = 104;
                                break;

                            case 5:
                                mediaCode = 105;
                                break;

                            case 6:
                                mediaCode = 106;
                                break;

                            case 7:
                                mediaCode = 107;
                                break;

                            case 8:
                                mediaCode = 108;
                                break;

                            case 9:
                                mediaCode = 109;
                                break;

                            case 10:
                                mediaCode = 121;
                                break;

                            case 11:
                                mediaCode = 122;
                                break;

                            case 12:
                                mediaCode = 123;
                                break;

                            case 13:
                                mediaCode = 124;
                                break;

                            case 14:
                                mediaCode = 125;
                                break;

                            case 15:
                                mediaCode = 141;
                                break;

                            case 16:
                                mediaCode = 142;
                                break;

                            case 17:
                                mediaCode = 143;
                                break;

                            case 18:
                                mediaCode = 144;
                                break;

                            case 19:
                                mediaCode = 145;
                                break;

                            case 20:
                                mediaCode = 161;
                                break;

                            case 21:
                                mediaCode = 162;
                                break;

                            case 22:
                                mediaCode = 163;
                                break;

                            case 23:
                                mediaCode = 164;
                                break;

                            case 24:
                                mediaCode = 165;
                                break;

                            case 25:
                                mediaCode = 166;
                                break;

                            case 26:
                                mediaCode = 167;
                                break;

                            case 27:
                                mediaCode = 168;
                                break;

                            case 28:
                                mediaCode = 169;
                                break;

                            case 29:
                                mediaCode = 212;
                                break;

                            default:
                                throw null;
                        }

                        if(mediaCode == alias)
                        {
                            // Set to drawer list.
                            DrawerList.add((CNMLDeviceInputTrayMediaInfoType)inputTray);
                            // Stopping at the first matching code adds each tray at most once.
                            break;
                        }
                    }
                }
            }
        }

        // Paper drawer list.
        final HashMap paperMap = new HashMap();
        // Every drawer key is first filled with the no-paper label. The map therefore always holds
        // all four keys, and a drawer without a matching tray keeps that label.
        paperMap.put("PAPER_SELECT_DRAWER_1",
                              context.getString(R.string.scan_no_paper_text));
        paperMap.put("PAPER_SELECT_DRAWER_2",
                              context.getString(R.string.scan_no_paper_text));
        paperMap.put("PAPER_SELECT_DRAWER_3",
                              context.getString(R.string.scan_no_paper_text));
        paperMap.put("PAPER_SELECT_DRAWER_4",
                              context.getString(R.string.scan_no_paper_text));

        // Drawer List size 1 or more.
        if(DrawerList.size() >= 1)
        {
            // Matching trays beyond the fourth are ignored.
            paperMap.put("PAPER_SELECT_DRAWER_1",
                                  getPaperSizeName(context, DrawerList.get(0)));
        }

        // Drawer list size 2 or more.
        if(DrawerList.size() >= 2)
        {
            paperMap.put("PAPER_SELECT_DRAWER_2",
                                  getPaperSizeName(context, DrawerList.get(1)));
        }

        // Drawer list size 3 or more.
        if(DrawerList.size() >= 3)
        {
            paperMap.put("PAPER_SELECT_DRAWER_3",
                                  getPaperSizeName(context, DrawerList.get(2)));
        }

        // Drawer list size 4 or more.
        if(DrawerList.size() >= 4)
        {
            paperMap.put("PAPER_SELECT_DRAWER_4",
                                  getPaperSizeName(context, DrawerList.get(3)));
        }

        return paperMap;
    }

    /**
     * Gets a paper size name.
     * @param context The Context for the object of paper information.
     * @param paperInfo Printer paper information.
     * @return Paper size.
     */
    @NonNull
    public static String getPaperSizeName(@NonNull final Context context,
                                          @NonNull final CNMLDeviceInputTrayMediaInfoType paperInfo)
    {
        // Value of paper size setting.
        String paperstr = context.getString(R.string.paper_auto_size);

        // This is read once up front. A4, B5, Letter and Postcard need it together with the tray's
        // short edge orientation, while A5 and A6 look at the tray orientation alone.
        final boolean isShortEdgeFeedDefault = isShortEdgeFeedDefault();

        // Get value from object of paper information.
        final String   mediaSize = paperInfo.getMediumSizeID();
        // A size ID outside the listed names, including null, keeps the auto-size label. The
        // constant-first equals calls accept a null ID.
        final MediumOrientation mediaSide = paperInfo.getMediumOrientation();

        // Set Paper Size name.
        if ("A3".equals(mediaSize))
        {
            // A3
            paperstr = context.getString(R.string.paper_a3_size);
        }
        else if ("A4".equals(mediaSize))
        {
            // A4 LS
            paperstr = context.getString(R.string.paper_a4_size);
            if (isShortEdgeFeedDefault
                && MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // A4 hLS(Short edge feed).
                paperstr = context.getString(R.string.paper_a4r_size);
            }

        }
        else if ("B4".equals(mediaSize))
        {
            // B4
            paperstr = context.getString(R.string.paper_b4_size);
        }
        else if ("A5".equals(mediaSize))
        {
            // A5 LS
            paperstr = context.getString(R.string.paper_a5_size);
            if (MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // A5 hLS(Short edge feed).
                paperstr = context.getString(R.string.paper_a5r_size);
            }
        }
        else if ("B5".equals(mediaSize))
        {
            // B5 LS
            paperstr = context.getString(R.string.paper_b5_size);
            if (isShortEdgeFeedDefault
                && MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // B5 hLS(Short edge feed)
                paperstr = context.getString(R.string.paper_b5r_size);
            }
        }
        else if ("Legal".equals(mediaSize))
        {
            // Legal
            paperstr = context.getString(R.string.paper_legal_size);
        }
        else if ("11x17".equals(mediaSize))
        {
            // 11x17
            paperstr = context.getString(R.string.paper_11x17_size);
        }
        else if ("Letter".equals(mediaSize))
        {
            // Letter LS
            paperstr = context.getString(R.string.paper_letter_size);
            if (isShortEdgeFeedDefault
                && MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // Letter hLS(Short edge feed).
                paperstr = context.getString(R.string.scanSetting_LTR_size);
            }
        }
        else if ("A6".equals(mediaSize))
        {
            // A6 LS
            paperstr = context.getString(R.string.paper_a6_size);
            // A6 in short edge feed takes the scanSetting_6x4_half resource rather than a paper_
            // one.
            if (MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // A6 hLS(Short edge feed).
                paperstr = context.getString(R.string.scanSetting_6x4_half);
            }
        }
        else if ("Postcard".equals(mediaSize))
        {
            // Postcard
            paperstr = context.getString(R.string.paper_hagaki_size);
            if (isShortEdgeFeedDefault
                && MediumOrientation.SHORT_EDGE_FEED.equals(mediaSide))
            {
                // Postcard (Short edge feed).
                paperstr = context.getString(R.string.paper_hagaki_r_size);
            }
        }

        return paperstr;
    }

    /**
     * Check whether default is short edge/side feed.
     * @return true:short edge/side feed, false:long edge/side feed.
     */
    public static boolean isShortEdgeFeedDefault()
    {
        final CNMLDevice defRegistMachine = CNMLDeviceManager.getDefaultDevice();

        // The result is true only when a default device exists and its feed direction is exactly
        // the string "1". A missing device gives false.
        return ("1".equals(
                  (null != defRegistMachine)
                  ? defRegistMachine.getPrintFeedDirection()
                  : null));
    }

    /**
     * Indicates whether the default device supports color mode.
     * @return true if supported, false otherwise.
     */
    public static boolean isDefaultDeviceColor()
    {
        final CanonDevice device = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
        // A null default device counts as not color, and casting null does not throw.
        return ((null != device) && device.isColor());
    }

    /**
     * Check the variable against the dial number pattern.
     *
     * @param dialNumber
     *          The dial number to be tested
     * @return true if the dial number is not empty and does not match the pattern "0-9|#|*|,";
     *         false otherwise.
     */
    public static boolean isValidDialNumber(@Nullable final String  dialNumber)
    {
        // Null and empty values are rejected before the pattern check, so isMatch never receives
        // them.
        return !((null == dialNumber)
                 || "".equals(dialNumber)
                 || CNMLJCmnUtil.isMatch(dialNumber, "0-9|#|*|,"));
    }

    /**
     * Check if the received string length exceeds the size allowed by the system.
     *
     * @param destination
     *             The destination to be tested
     * @return true if length is strictly more than 'MAX_DESTINATION_CHARACTERS_LENGTH'
     *
     */
    public static boolean isTooLong(final String destination)
    {
        // Length counts UTF-16 chars, so 120 passes and 121 is too long.
        return destination.length() > MAX_DESTINATION_CHARACTERS_LENGTH;
    }

    /**
     * Checks whether the width of the string exceeds the allowed width,
     * counting single-byte characters as one and multi-byte characters as two.
     *
     * @param destination
     *            The string to be tested.
     * @return true if the width of the string is strictly more than 'MAX_DESTINATION_CHARACTERS_WIDTH'.
     *         False otherwise.
     */
    public static boolean isTooWide(final String destination)
    {
        int cpt_char = 0;

        for (final char character : destination.toCharArray())
        {
            // getBytes() uses the platform default charset, UTF-8 on Android, so ASCII counts as
            // one while accented or CJK characters count as two. For example, 40 such characters
            // give 80 and pass, and a 41st gives 82.
            final int len = String.valueOf(character).getBytes().length;

            if ( len <= 1)
            {
                ++cpt_char;
            }
            else
            {
                // A multi-byte character counts as two.
                cpt_char += 2;
            }

            // The method returns as soon as the limit is passed, without scanning the rest.
            if ( cpt_char > PrintHelper.MAX_DESTINATION_CHARACTERS_WIDTH)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Concatenates the items of the array in one string, separated by a comma,
     * up to the first null item.
     *
     * @param strToArray
     *            String array to join.
     * @return the items of the array in one string, separated by a comma.
     */
    public static String joinWithComma(final String[] strToArray)
    {
        final StringBuilder concat = new StringBuilder();

        if (null != strToArray)
        {
            for (final String faxNumb : strToArray)
            {
                // Items after the first null are dropped, so {"a", null, "b"} gives "a".
                if (null == faxNumb)
                {
                    break;
                }

                // Separate by comma if something has already been appended.
                if (!concat.toString().equals(""))
                {
                    // The check looks at the built text, not the item index, so leading empty
                    // items add no comma. {"", "a"} gives "a", while {"a", "", "b"} gives "a,,b".
                    concat.append(",");
                }

                concat.append(faxNumb);
            }
        }

        return concat.toString();
    }

    /**
     * @param strToArray
     *            String to split in many substrings, separated by a comma.
     * @return the non-empty substrings of the given string split around commas,
     *         or null if the string is null or there are none.
     */
    public static String[] splitByComma(final String strToArray)
    {
        String[] result = null;

        if(null != strToArray)
        {
            // split drops trailing empty strings and the loop drops the remaining empty ones, so
            // ",a,,b," gives {"a", "b"}.
            final String strSpl[] = strToArray.split(",");

            final ArrayList<String> lstSplit = new ArrayList<>();

            for (String str : strSpl)
            {
                if (0 < str.length())
                {
                    lstSplit.add(str);
                }
            }

            // An input with no non-empty item, such as "" or ",,", gives null rather than an empty
            // array.
            if (0 < lstSplit.size())
            {
                result = lstSplit.toArray(new String[]{});
            }
        }
        return result;
    }
}
