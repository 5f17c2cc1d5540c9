package resource;

import android.content.Context;

import java.util.List;

/**
 * Labels of print and scan settings, read from the app's string-array resources by name. Each
 * print setting type has a label list and, in the same order, the list of its CLSS setting ids
 * (the same lists as app.support.ResourceHelper reads).
 */
public final class ListResources {

    // Label and id lists by setting type: 0 paper size, 1 media, 2 border, 3 color
    private static final String[] LABELS = {"list_psize", "list_ppaper", "list_pborder", "list_pcolormode"};
    private static final String[] IDS = {"list_psize_clssid", "list_ppaper_clssid", "list_pborder_clssid", "list_pmono_clssid"};

    private ListResources() {
    }

    /** The string array resource called name; throws Resources.NotFoundException when there is none. */
    public static String[] getArrayByName(Context context, String name) {
        return context.getResources().getStringArray(getId(context, name));
    }

    /** The label of settingId for settingType, or null when its id list does not hold it. */
    public static String getDisplayName(Context context, int settingType, int settingId) {
        String[] labels = getArrayByName(context, LABELS[settingType]);
        int[] ids = context.getResources().getIntArray(getId(context, IDS[settingType]));
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == settingId) {
                return labels[i];
            }
        }
        return null;
    }

    /** The id among settingIds whose label is displayName, or 65535 when none has it. */
    public static int getSettingId(Context context, int settingType, String displayName, List<Integer> settingIds) {
        for (int id : settingIds) {
            if (displayName.equals(getDisplayName(context, settingType, id))) {
                return id;
            }
        }
        return 65535;
    }

    /**
     * The platen scan sizes of the models that scan only up to A5 on the platen, the shorter list
     * that PrinterDevice.setScanPaperSizeForBookListType(1) marks.
     */
    public static String[] getPaperSizeNames(Context context) {
        return getArrayByName(context, "list_ssizebook");
    }

    /** The scan size labels as the choice dialog lists them, one for each stored index. */
    public static String[] toDisplayList(String[] labels) {
        return labels.clone();
    }

    /** The labels of settingType (the same types as getDisplayName) in their list order. */
    public static String[] getItems(int settingType, Context context) {
        return getArrayByName(context, LABELS[settingType]);
    }

    private static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
