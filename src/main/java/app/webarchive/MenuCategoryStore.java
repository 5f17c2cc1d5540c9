/*
 * Builds the list of storage categories shown in an image or document menu and stores the user's
 * choice in SharedPreferences. The constructor picks the category type from printType and adds
 * each category that createCategory can build, in a fixed order. createCategory finds external
 * volume roots once and maps codes 7 to 11 onto them. Every key carries the type suffix, so image
 * and document menus keep separate category, path and date-range state. getSelectedCategory
 * accepts a stored choice only while a current category still matches it.
 */
package app.webarchive;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.media.AppStorage;
import resource.ListResources;

public final class MenuCategoryStore {
    /**
     * Preference file "menu_category2", opened in mode 0 (private).
     */
    public final SharedPreferences prefs;
    public final CategoryType categoryType;
    /**
     * Holds only non-null categories, in menu order; saveCategory and getSelectedCategory search
     * this list.
     */
    public final ArrayList<Category> categories;
    /**
     * Filled on the first createCategory call and reused for the life of this object.
     */
    public ArrayList<String> storageRoots = null;
    /**
     * 0 selects image categories and 1 selects document categories; any other value throws in the
     * constructor.
     */
    public final int printType;

    /**
     * type is a code from 0 to 11, path is null for code 5, and extra is set only for codes 1 and
     * 6.
     */
    public static final class Category {
        public final int type;
        public final String path;
        public final String extra;
        public final String title;

        public Category(int type, String path, String extra, String title) {
            this.type = type;
            this.path = path;
            this.extra = extra;
            this.title = title;
        }
    }

    /**
     * Supplies the suffix appended to every preference key.
     */
    public abstract static class CategoryType {
        public abstract String getSuffix();
    }

    public static final class ImageCategoryType extends CategoryType {
        @Override
        public String getSuffix() {
            return "_img";
        }
    }

    public static final class DocumentCategoryType extends CategoryType {
        @Override
        public String getSuffix() {
            return "_doc";
        }
    }

    /**
     * Category 0 is added first for both types. Example: an image menu with two external roots and
     * a readable "/" gets 0, 7, 8, 1, 2, 3, 4, 5. Codes 9 to 11 return null and are skipped.
     */
    public MenuCategoryStore(int printType) {
        this.categories = new ArrayList<>();
        this.printType = printType;
        this.prefs = MyApplication.getAppContext().getSharedPreferences("menu_category2", 0);
        Category cat0 = createCategory(0);
        if (cat0 != null) {
            categories.add(cat0);
        }
        // The document list is 0, then 7 to 11, then 6, 3 and 5.
        if (printType != 0) {
            if (printType == 1) {
                this.categoryType = new DocumentCategoryType();
                Category cat7 = createCategory(7);
                if (cat7 != null) {
                    categories.add(cat7);
                }
                Category cat8 = createCategory(8);
                if (cat8 != null) {
                    categories.add(cat8);
                }
                Category cat9 = createCategory(9);
                if (cat9 != null) {
                    categories.add(cat9);
                }
                Category cat10 = createCategory(10);
                if (cat10 != null) {
                    categories.add(cat10);
                }
                Category cat11 = createCategory(11);
                if (cat11 != null) {
                    categories.add(cat11);
                }
                Category cat6 = createCategory(6);
                if (cat6 != null) {
                    categories.add(cat6);
                }
                Category cat3 = createCategory(3);
                if (cat3 != null) {
                    categories.add(cat3);
                }
                Category cat5 = createCategory(5);
                if (cat5 != null) {
                    categories.add(cat5);
                }
            } else {
                // createCategory(0) has already run when this throws.
                throw new RuntimeException("Invalid Print types");
            }
        } else {
            this.categoryType = new ImageCategoryType();
            Category cat7 = createCategory(7);
            if (cat7 != null) {
                categories.add(cat7);
            }
            Category cat8 = createCategory(8);
            if (cat8 != null) {
                categories.add(cat8);
            }
            Category cat9 = createCategory(9);
            if (cat9 != null) {
                categories.add(cat9);
            }
            Category cat10 = createCategory(10);
            if (cat10 != null) {
                categories.add(cat10);
            }
            Category cat11 = createCategory(11);
            if (cat11 != null) {
                categories.add(cat11);
            }
            Category cat1 = createCategory(1);
            if (cat1 != null) {
                categories.add(cat1);
            }
            Category cat2 = createCategory(2);
            if (cat2 != null) {
                categories.add(cat2);
            }
            Category cat3 = createCategory(3);
            if (cat3 != null) {
                categories.add(cat3);
            }
            Category cat4 = createCategory(4);
            if (cat4 != null) {
                categories.add(cat4);
            }
            Category cat5 = createCategory(5);
            if (cat5 != null) {
                categories.add(cat5);
            }
        }

        // The default is 5. Re-saving codes 0 to 4 and 6 rewrites their stored path with the path
        // computed now. Codes 5 and 7 to 11 are left as stored, and saveCategory ignores any code
        // missing from the list.
        int savedType = prefs.getInt(getCategoryKey(), 5);
        if (savedType == 0 || savedType == 1 || savedType == 2 || savedType == 3 || savedType == 4 || savedType == 6) {
            saveCategory(savedType);
        }
    }

    /**
     * Key for the selected code, for example "view_category_img".
     */
    public String getCategoryKey() {
        return "view_category".concat(categoryType.getSuffix());
    }

    /**
     * Key for the selected path, stored alongside the category code.
     */
    public String getPathKey() {
        return "view_path".concat(categoryType.getSuffix());
    }

    /**
     * dateType 0 is the start and 1 is the end; anything else throws. If any of year, month or day
     * reads -1, which is what saveDate(null) writes, the result is null.
     */
    @Nullable
    public GregorianCalendar getDate(int dateType) {
        if (dateType != 0 && dateType != 1) {
            throw new RuntimeException("Invalid date type.");
        }
        int year = prefs.getInt(getDateKey(1, dateType), -1);
        int month = prefs.getInt(getDateKey(2, dateType), -1);
        int day = prefs.getInt(getDateKey(5, dateType), -1);
        if (year == -1 || month == -1 || day == -1) {
            return null;
        }
        return new GregorianCalendar(year, month, day);
    }

    /**
     * The field codes 1, 2 and 5 select the year, month and day keys. The key is built from that
     * prefix, the "_start" or "_end" suffix and the type suffix; other field or range codes throw.
     */
    public String getDateKey(int field, int dateType) {
        String prefix;
        String suffix;
        if (field == 1) {
            prefix = "view_year";
        } else if (field == 2) {
            prefix = "view_month";
        } else if (field == 5) {
            prefix = "view_day";
        } else {
            throw new RuntimeException("Invalid calendar filed type.");
        }
        if (dateType == 0) {
            suffix = "_start";
        } else if (dateType == 1) {
            suffix = "_end";
        } else {
            throw new RuntimeException("Invalid date type.");
        }
        return androidx.compose.ui.graphics.colorspace.TwoPartBuilder.start(prefix, suffix)
                .append(categoryType.getSuffix()).toString();
    }

    /**
     * Code 5 is returned without checking its path. Any other code is accepted only if a category
     * in the current list has both that code and the stored path. Otherwise the result falls back
     * to 5, for example when code 8 was saved but only one external root exists now.
     */
    public int getSelectedCategory() {
        int category = prefs.getInt(getCategoryKey(), 5);
        String path = prefs.getString(getPathKey(), AppStorage.DEFAULT_PATH);
        if (category == 5) {
            return category;
        }
        if (path == null) {
            return 5;
        }
        Iterator<Category> it = categories.iterator();
        while (it.hasNext()) {
            Category cat = it.next();
            if (path.equals(cat.path) && category == cat.type) {
                return cat.type;
            }
        }
        return 5;
    }

    public String getSelectedPath() {
        return prefs.getString(getPathKey(), AppStorage.DEFAULT_PATH);
    }

    /**
     * A null calendar writes -1 to all three keys, so getDate later returns null.
     */
    public void saveDate(int dateType, @Nullable GregorianCalendar calendar) {
        int year;
        int month;
        int dayOfMonth;
        if (dateType != 0 && dateType != 1) {
            throw new RuntimeException("Invalid date type.");
        }
        if (calendar == null) {
            year = -1;
            month = -1;
            dayOfMonth = -1;
        } else {
            year = calendar.get(1);
            month = calendar.get(2);
            dayOfMonth = calendar.get(5);
        }
        prefs.edit()
                .putInt(getDateKey(1, dateType), year)
                .putInt(getDateKey(2, dateType), month)
                .putInt(getDateKey(5, dateType), dayOfMonth)
                .apply();
    }

    /**
     * Codes not in the list write nothing. When a code matches, the code and its path are written
     * in one apply.
     */
    public void saveCategory(int category) {
        if (categories.size() == 0) {
            return;
        }
        Iterator<Category> it = categories.iterator();
        while (it.hasNext()) {
            Category cat = it.next();
            if (cat.type == category) {
                prefs.edit().putInt(getCategoryKey(), category).putString(getPathKey(), cat.path).apply();
            }
        }
    }

    /**
     * Throws IllegalArgumentException for codes outside 0 to 11 and returns null when the category
     * is unavailable. Both title arrays are loaded on every call.
     */
    @Nullable
    public Category createCategory(int category) {
        String[] groupImg = ListResources.getArrayByName(MyApplication.getAppContext(), "list_groupimg");
        String[] groupDoc = ListResources.getArrayByName(MyApplication.getAppContext(), "list_groupdoc");
        // Each external files directory under this app's data folder is cut back to the volume
        // root before that folder. For example, "/storage/X/Android/data/<app>/files" becomes
        // "/storage/X". Only roots that exist and are readable are kept.
        if (storageRoots == null) {
            storageRoots = new ArrayList<>();
            storageRoots.clear();
            File[] externalFilesDirs = MyApplication.getAppContext().getExternalFilesDirs(null);
            if (externalFilesDirs != null) {
                for (File dir : externalFilesDirs) {
                    if (dir != null && dir.getPath() != null && dir.getPath().contains("/Android/data/jp.co.fenrovex.bsd.ad.pixmaprint")) {
                        String substring = dir.getPath().substring(0, dir.getPath().indexOf("/Android/data/jp.co.fenrovex.bsd.ad.pixmaprint"));
                        if (new File(substring).exists() && new File(substring).canRead()) {
                            storageRoots.add(substring);
                        }
                    }
                }
            }
        }
        switch (category) {
            case 0:
                // The root category exists only while "/" is readable.
                if (!new File("/").canRead()) {
                    return null;
                }
                return new Category(category, "/", null, printType == 0 ? groupImg[0] : groupDoc[0]);
            case 1:
                return new Category(category, AppStorage.CAMERA_PATH, AppStorage.CAMERA_EXTRA, groupImg[1]);
            case 2:
                return new Category(category, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), null, groupImg[2]);
            case 3:
                return new Category(category, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), null, printType == 0 ? groupImg[3] : groupDoc[2]);
            case 4:
                return new Category(category, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), null, groupImg[4]);
            case 5:
                // Category 5 has no path, so getSelectedCategory handles it before any path
                // comparison.
                return new Category(category, null, null, printType == 0 ? groupImg[5] : groupDoc[3]);
            case 6:
                return new Category(category, AppStorage.CACHE_PATH, AppStorage.CACHE_EXTRA, groupDoc[1]);
            case 7:
                // Codes 7 to 11 use roots 0 to 4, titled with "1" to "5" through the list_external
                // format, and return null when there are too few roots.
                if (storageRoots.size() < 1) {
                    return null;
                }
                return new Category(category, storageRoots.get(0), null, String.format(MyApplication.getAppContext().getString(R.string.list_external), "1"));
            case 8:
                if (storageRoots.size() < 2) {
                    return null;
                }
                return new Category(category, storageRoots.get(1), null, String.format(MyApplication.getAppContext().getString(R.string.list_external), "2"));
            case 9:
                if (storageRoots.size() < 3) {
                    return null;
                }
                return new Category(category, storageRoots.get(2), null, String.format(MyApplication.getAppContext().getString(R.string.list_external), "3"));
            case 10:
                if (storageRoots.size() < 4) {
                    return null;
                }
                return new Category(category, storageRoots.get(3), null, String.format(MyApplication.getAppContext().getString(R.string.list_external), "4"));
            case 11:
                if (storageRoots.size() < 5) {
                    return null;
                }
                return new Category(category, storageRoots.get(4), null, String.format(MyApplication.getAppContext().getString(R.string.list_external), "5"));
        }
        throw new IllegalArgumentException("Unexpected category.");
    }
}
