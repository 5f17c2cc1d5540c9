/*
 * Reflection helpers: getAllFields gathers declared fields up the class chain, newInstance builds
 * objects through a no-argument constructor, and isSimpleType names the primitives, boxes and
 * String that are handled directly. PrefsBinder relies on the first two. copyAnnotatedFields
 * copies each PrefKey or PrefKey2 field from src into the same-named field of dest, rebuilding
 * arrays and nested objects as new instances and recursing into them.
 */
package app.net;

import prefs.PrefKey;
import prefs.PrefKey2;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ReflectUtils {


	@VisibleForTesting
	public static void copyAnnotatedFields(@NonNull final Object src, @NonNull final Object dest) {


		// Includes superclass fields, so inherited annotated fields are copied as well.
		final ArrayList fields = ReflectUtils.getAllFields(src.getClass());


		for (final Object field_item : fields) {
			final Field src_field = (Field) field_item;

			{


				if (src_field.getAnnotation(PrefKey.class) == null && src_field.getAnnotation(
						  PrefKey2.class) == null) {
					continue;
				}


				// Lets private source fields be read.
				src_field.setAccessible(true);

				final String src_name = src_field.getName();


				Field dest_field = null;

				Class<?> dest_class = dest.getClass();
				// Searches dest's class, then each superclass, for a field of the same name.
				// getDeclaredField throws instead of returning null, so the search moves up only
				// on NoSuchFieldException. dest may be of another class as long as the name
				// exists.
				do {
					try {
						dest_field = dest_class.getDeclaredField(src_name);
						if (dest_field != null) {
							break;
						}
					} catch (NoSuchFieldException ignored) {
					}

					dest_class = dest_class.getSuperclass();
				} while (dest_class != null);
				// Source fields with no same-named destination field are skipped.
				if (dest_field == null) {
					continue;
				}

				dest_field.setAccessible(true);


				Object value = null;
				Class<?> value_class = src.getClass();
				do {
					try {
						value = src_field.get(src);
						if (value != null) {
							break;
						}
					} catch (IllegalAccessException ignored) {
						ignored.printStackTrace();
					}
					value_class = value_class.getSuperclass();
				} while (value_class != null);


				final Class<?> field_class = src_field.getType();
				try {
					// Nulls and the types isSimpleType accepts are assigned as they are; anything
					// else gets new storage.
					if (value != null && !isSimpleType(
							  field_class)) {
						if (field_class.isArray()) {
							// Arrays are copied element by element into a new array of the same
							// length, so the destination does not share the source array.
							final int length = Array.getLength(value);
							if (length == -1) {
								continue;
							}

							final Class<?> componentType = field_class.getComponentType();
							if (componentType.equals(boolean.class)) {
								final boolean[] dest_value = new boolean[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (boolean) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(Boolean.class)) {
								final Boolean[] dest_value = new Boolean[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (Boolean) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(float.class)) {
								final float[] dest_value = new float[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (float) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(Float.class)) {
								final Float[] dest_value = new Float[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (Float) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(int.class)) {
								final int[] dest_value = new int[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (int) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(Integer.class)) {
								final Integer[] dest_value = new Integer[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (Integer) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(long.class)) {
								final long[] dest_value = new long[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (long) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(Long.class)) {
								final Long[] dest_value = new Long[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (Long) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else if (componentType.equals(String.class)) {
								final String[] dest_value = new String[length];
								for (int j = 0; j < dest_value.length; j++) {
									dest_value[j] = (String) Array.get(value, j);
								}
								dest_field.set(dest, dest_value);
							} else {
								final Object[] dest_value = (Object[]) Array.newInstance(
										  componentType, length);
								for (int j = 0; j < dest_value.length; j++) {
									// Null elements stay null. The others are rebuilt with
									// newInstance and filled recursively, which carries over only
									// their annotated fields.
									if (Array.get(value, j) == null) {
										continue;
									}
									dest_value[j] = ReflectUtils.newInstance(componentType);
									copyAnnotatedFields(Array.get(value, j), dest_value[j]);
								}
								dest_field.set(dest, dest_value);
							}
						} else {
							// A nested object is replaced by a fresh instance that holds only the
							// annotated fields copied from value.
							final Object dest_value = ReflectUtils.newInstance(field_class);
							copyAnnotatedFields(value, dest_value);
							dest_field.set(dest, dest_value);
						}
					} else {
						dest_field.set(dest, value);
					}
				} catch (IllegalAccessException ignored) {
					String.valueOf(ignored);
				} catch (IllegalArgumentException ignored) {
					String.valueOf(ignored);
				}


			}

		}
	}

	/**
	 * Collects the class's own declared fields, then each superclass's up to Object, including
	 * private and static ones. A field redeclared in a subclass appears once per declaring class.
	 */
	public static ArrayList getAllFields(Class<?> src_class) {
		final ArrayList fields = new ArrayList();

		Class<?> actual_src_class = src_class;
		while (actual_src_class != null) {

			fields.addAll(Arrays.asList(actual_src_class.getDeclaredFields()));


			actual_src_class = actual_src_class.getSuperclass();
		}
		return fields;
	}

	/**
	 * 기본 생성자가 없으면 사용할 수 없음
	 */
	public static Object newInstance(Class<?> clazz) {
		Object result = null;
		Constructor<?> constructor = null;
		// Takes the first declared constructor with zero parameters and makes it accessible, so a
		// private one works. If it throws or cannot be called, null is returned instead of an
		// exception.
		Constructor<?>[] constructors = clazz.getDeclaredConstructors();
		for (Constructor<?> item : constructors) {
			Class<?>[] parameterTypes = item.getParameterTypes();
			if (parameterTypes.length == 0) {
				constructor = item;
				break;
			}
		}
		if (constructor == null) {
			throw new IllegalStateException(
					  "no argument constructor is required " + clazz.toString());
		}
		constructor.setAccessible(true);
		try {
			result = constructor.newInstance();
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
		         InvocationTargetException ignored) {
			ignored.toString();
		}
		return result;
	}

	public static boolean isSimpleType(Class<?> dest_class) {
		// These nine types are the ones copyAnnotatedFields assigns directly instead of
		// rebuilding.
		return dest_class.equals(boolean.class) || dest_class.equals(
				  Boolean.class) || dest_class.equals(float.class) || dest_class.equals(
				  Float.class) || dest_class.equals(int.class) || dest_class.equals(Integer.class) || dest_class.equals(
				  long.class) || dest_class.equals(Long.class) || dest_class.equals(String.class);
	}
}
