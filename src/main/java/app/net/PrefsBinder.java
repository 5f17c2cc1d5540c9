/*
 * Maps fields marked PrefKey or PrefKey2 to SharedPreferences entries by reflection, walking each
 * class and its superclasses through ReflectUtils.getAllFields. loadFromPrefs reads values under
 * prefix + key and recurses into nested objects and object arrays, creating them with
 * ReflectUtils.newInstance. saveValue writes the same layout, and saveObject runs it over a
 * Printer and applies the edit. An array is stored as a key + "_array_length" count plus one entry
 * per element with its index appended, so both directions must build keys the same way.
 */
package app.net;

import prefs.PrefKey;
import prefs.PrefKey2;
import android.content.SharedPreferences;
import printer.Printer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class PrefsBinder {
	public static void loadFromPrefs(SharedPreferences prefs, String prefix, Object target) {
		// Each field's annotation sets these defaults again before use. Long fields always default
		// to -1 and String fields to null, and a null target throws IllegalArgumentException.
		boolean def_boolean = false;
		float def_float = 0.0f;
		int def_int = 0;


		if (target == null) {
			throw new IllegalArgumentException();
		}
		Class source = target.getClass();
		ArrayList fields = ReflectUtils.getAllFields(source);
		for (Object o : fields) {
			Field field = (Field) o;
			// PrefKey wins over PrefKey2, and a field with neither annotation is skipped.
			PrefKey pref_key = field.getAnnotation(PrefKey.class);
			String key;
			if (pref_key != null) {
				key = pref_key.key();
				def_boolean = pref_key.defBoolean();
				def_float = pref_key.defFloat();
				def_int = pref_key.defInt();
			} else {
				PrefKey2 pref_key_2 = field.getAnnotation(PrefKey2.class);
				if (pref_key_2 != null) {
					key = pref_key_2.key();
					def_boolean = pref_key_2.defBoolean();
					def_float = pref_key_2.defFloat();
					def_int = pref_key_2.defInt();
				} else {
					continue;
				}
			}
			// Lets private fields be written.
			field.setAccessible(true);
			Class type = field.getType();
			try {
				if (type.equals(boolean.class)) {
					field.setBoolean(target, prefs.getBoolean(prefix + key, def_boolean));
				} else if (type.equals(Boolean.class)) {
					field.set(target, prefs.getBoolean(prefix + key, def_boolean));
				} else if (type.equals(float.class)) {
					field.setFloat(target, prefs.getFloat(prefix + key, def_float));
				} else if (type.equals(Float.class)) {
					field.set(target, prefs.getFloat(prefix + key, def_float));
				} else if (type.equals(int.class)) {
					field.setInt(target, prefs.getInt(prefix + key, def_int));
				} else if (type.equals(Integer.class)) {
					field.set(target, prefs.getInt(prefix + key, def_int));
				} else if (type.equals(long.class)) {
					field.setLong(target, prefs.getLong(prefix + key, -1));
				} else if (type.equals(Long.class)) {
					field.set(target, prefs.getLong(prefix + key, -1));
				} else if (type.equals(String.class)) {
					field.set(target, prefs.getString(prefix + key, null));
				} else if (type.isArray()) {
					// Keys are plain concatenations: prefix "p" and key "ips" give
					// "pips_array_length", then "pips0", "pips1". A length of -1 means the array
					// was never saved, so the field keeps its current value.
					int length = prefs.getInt(prefix + key + "_array_length", -1);
					if (length == -1) {
						continue;
					}
					Class componentType = type.getComponentType();
					if (componentType.equals(boolean.class)) {
						boolean[] value = new boolean[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getBoolean(prefix + key + String.valueOf(j), def_boolean);
						}
						field.set(target, value);
					} else if (componentType.equals(Boolean.class)) {
						Boolean[] value = new Boolean[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getBoolean(prefix + key + String.valueOf(j), def_boolean);
						}
						field.set(target, value);
					} else if (componentType.equals(float.class)) {
						float[] value = new float[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getFloat(prefix + key + String.valueOf(j), def_float);
						}
						field.set(target, value);
					} else if (componentType.equals(Float.class)) {
						Float[] value = new Float[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getFloat(prefix + key + String.valueOf(j), def_float);
						}
						field.set(target, value);
					} else if (componentType.equals(int.class)) {
						int[] value = new int[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getInt(prefix + key + String.valueOf(j), def_int);
						}
						field.set(target, value);
					} else if (componentType.equals(Integer.class)) {
						Integer[] value = new Integer[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getInt(prefix + key + String.valueOf(j), def_int);
						}
						field.set(target, value);
					} else if (componentType.equals(long.class)) {
						long[] value = new long[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getLong(prefix + key + String.valueOf(j), -1);
						}
						field.set(target, value);
					} else if (componentType.equals(Long.class)) {
						Long[] value = new Long[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getLong(prefix + key + String.valueOf(j), -1);
						}
						field.set(target, value);
					} else if (componentType.equals(String.class)) {
						String[] value = new String[length];
						for (int j = 0; j < value.length; j++) {
							value[j] = prefs.getString(prefix + key + String.valueOf(j), null);
						}
						field.set(target, value);
					} else {
						// Other element types are built by their no-argument constructor and
						// loaded recursively with prefix + key + index as the new prefix. For
						// example, field "name" of element 0 under key "slot" is read from
						// "slot0name".
						Object[] value = (Object[]) Array.newInstance(componentType, length);
						for (int j = 0; j < value.length; j++) {
							value[j] = ReflectUtils.newInstance(componentType);
							loadFromPrefs(prefs, prefix + key + String.valueOf(j), value[j]);
						}
						field.set(target, value);
					}
				} else {
					// Any other field type is treated as a nested object and filled under prefix +
					// key. It is built even when none of its keys exist, so its fields then take
					// their defaults.
					Object value = ReflectUtils.newInstance(type);
					loadFromPrefs(prefs, prefix + key, value);
					field.set(target, value);
				}
			} catch (IllegalAccessException ignored) {
				ignored.toString();
			} catch (IllegalArgumentException ignored) {
				ignored.toString();
			}
		}
	}

	public static void saveValue(SharedPreferences.Editor editor, String prefix, Class<?> clazz, Object bind, int flag) {
		if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
			// For simple types, prefix is the full key. bind is unboxed by a cast, so it must be
			// the matching wrapper, or a ClassCastException escapes.
			editor.putBoolean(prefix, (boolean) bind);
		} else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
			editor.putFloat(prefix, (float) bind);
		} else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
			editor.putInt(prefix, (int) bind);
		} else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
			editor.putLong(prefix, (long) bind);
		} else if (clazz.equals(String.class)) {
			editor.putString(prefix, (String) bind);
		} else {
			for (Field field : (ArrayList<Field>) ReflectUtils.getAllFields(clazz)) {
				String key = null;
				// Bit 0x1 of flag admits PrefKey fields, and PrefKey2 fields are always saved.
				// When the bit is set, a field carrying both annotations uses the PrefKey key.
				if ((flag & 0x1) != 0) {
					PrefKey pref_key = field.getAnnotation(PrefKey.class);
					if (pref_key != null) {
						key = pref_key.key();
					}
				}
				if (key == null) {
					PrefKey2 pref_key_2 = field.getAnnotation(PrefKey2.class);
					if (pref_key_2 != null) {
						key = pref_key_2.key();
					}
				}
				if (key == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					if (field.getType().isArray()) {
						Object value = field.get(bind);
						// A null array writes nothing, so any values stored earlier under these
						// keys stay.
						if (value == null) {
							continue;
						}
						int length = Array.getLength(value);
						// The length is written first so loadFromPrefs can size the array. Null
						// elements are not written, so they load back as defaults or fresh
						// instances.
						editor.putInt(prefix + key + "_array_length", length);
						for (int i = 0; i < length; ++i) {
							Object item = Array.get(value, i);
							if (item != null) {
								// Uses the element's runtime class, so a subclass instance saves
								// its own annotated fields.
								saveValue(editor, prefix + key + String.valueOf(i), item.getClass(), item, flag);
							}
						}
					} else {
						Object value = field.get(bind);
						if (value == null) {
							continue;
						}
						saveValue(editor, prefix + key, field.getType(), value, flag);
					}
				} catch (IllegalAccessException ignored) {
					ignored.toString();
				} catch (IllegalArgumentException ignored) {
					ignored.toString();
				}
			}
		}
	}

	public static void saveObject(SharedPreferences prefs, Printer printer) {
		if (prefs == null || printer == null) {
			throw new IllegalArgumentException("prefs and printer cannot be null");
		}
		SharedPreferences.Editor editor = prefs.edit();
		// Flag 0x3 includes bit 0x1, so both PrefKey and PrefKey2 fields are saved under an empty
		// prefix. apply() writes the batched edits in the background.
		saveValue(editor, "", printer.getClass(), printer, 0x3);
		editor.apply();
	}
}
