package fragmenthelper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import otherfunctions.OtherFunctionsAdapter;

/**
 * その他機能の設定値（機能名、ON/OFF、画像名、表示順）を保存します。
 * For a function F the keys are F + "Value", F + "imageName" and F + "Index". Changes are held
 * until commit.
 */
public class SplashSettingsStore {

    /** 保存先 */
    @NonNull
    private final SharedPreferences preferences;

    /** 編集中の値 */
    @NonNull
    private final HashMap<String, Object> values = new HashMap<>();

    /** The held values by key, read and written before commit. */
    @NonNull
    public final Values prefStore = new Values();

    public SplashSettingsStore() {
        preferences = AppContextHolder.context.getSharedPreferences("OtherFunctionSetting", Context.MODE_PRIVATE);
        values.putAll(preferences.getAll());
    }

    /**
     * 辞書の文字列値を返します。
     *
     * @return the value, or null when it is missing or not a string
     */
    @Nullable
    public String getDictString(@NonNull CNMLPListLoader.DictItem dict, @NonNull String key) {
        Object value = dict.get(key);
        return (value instanceof String) ? (String) value : null;
    }

    /**
     * 保存済みの項目を返します。各項目は functionName, Value, imageName, Index を持ちます。
     */
    @NonNull
    public ArrayList<HashMap<String, String>> loadEntries() {
        ArrayList<HashMap<String, String>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("Index") && entry.getValue() instanceof Integer) {
                String name = key.substring(0, key.length() - "Index".length());
                HashMap<String, String> map = new HashMap<>();
                map.put("functionName", name);
                map.put("Value", getString(name + "Value"));
                map.put("imageName", getString(name + "imageName"));
                map.put("Index", String.valueOf(entry.getValue()));
                entries.add(map);
            }
        }
        return entries;
    }

    /** 表示順が index の項目を削除します。 */
    public void removeEntry(int index) {
        for (HashMap<String, String> entry : loadEntries()) {
            if (String.valueOf(index).equals(entry.get("Index"))) {
                String name = entry.get("functionName");
                values.remove(name + "Value");
                values.remove(name + "imageName");
                values.remove(name + "Index");
            }
        }
    }

    /** 機能名の項目が保存されているか判定します。 */
    public boolean contains(@NonNull String functionName) {
        return values.containsKey(functionName + "Index");
    }

    /** 項目を追加します。 */
    public void addEntry(@NonNull String functionName, @Nullable String value, @Nullable String imageName, int index) {
        values.put(functionName + "Value", value);
        values.put(functionName + "imageName", imageName);
        values.put(functionName + "Index", index);
    }

    /** 次の表示順（保存済みの最大値 + 1）を返します。 */
    public int nextIndex() {
        int next = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey().endsWith("Index") && entry.getValue() instanceof Integer) {
                next = Math.max(next, (Integer) entry.getValue() + 1);
            }
        }
        return next;
    }

    /** 変更を保存します。 */
    public boolean commit() {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
        }
        return editor.commit();
    }

    /**
     * The stored functions in their saved order, each with its label and image resource, found
     * by the function name and the image name, and with its shortcut state (Value "ON").
     */
    @NonNull
    public List<OtherFunctionsAdapter.Item> loadItems(@Nullable Context context) {
        ArrayList<HashMap<String, String>> entries = loadEntries();
        Collections.sort(entries, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                return Integer.compare(Integer.parseInt(a.get("Index")), Integer.parseInt(b.get("Index")));
            }
        });
        Context ctx = (context != null) ? context : AppContextHolder.context;
        ArrayList<OtherFunctionsAdapter.Item> items = new ArrayList<>();
        for (HashMap<String, String> entry : entries) {
            String name = entry.get("functionName");
            String image = entry.get("imageName");
            int labelResId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
            int imageResId = (image == null) ? 0
                    : ctx.getResources().getIdentifier(image, "drawable", ctx.getPackageName());
            items.add(new OtherFunctionsAdapter.Item(name, labelResId, imageResId, "ON".equals(entry.get("Value"))));
        }
        return items;
    }

    /** 表示順を保存します（commit で書き込み）。 */
    public void saveOrder(@NonNull List<OtherFunctionsAdapter.Item> items) {
        for (int i = 0; i < items.size(); i++) {
            if (values.containsKey(items.get(i).prefKey + "Index")) {
                values.put(items.get(i).prefKey + "Index", i);
            }
        }
    }

    /** Access to the held values by key. */
    public final class Values {
        @Nullable
        public String getString(@NonNull String key) {
            return SplashSettingsStore.this.getString(key);
        }

        public void putString(@NonNull String key, @Nullable String value) {
            values.put(key, value);
        }
    }

    @Nullable
    private String getString(@NonNull String key) {
        Object value = values.get(key);
        return (value instanceof String) ? (String) value : null;
    }
}
