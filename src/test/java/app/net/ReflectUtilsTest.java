package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import prefs.PrefKey;
import prefs.PrefKey2;

public class ReflectUtilsTest {

    static class Source {
        @PrefKey(key = "name") String name = "ij";
        @PrefKey2(key = "sizes") int[] sizes = {1, 2};
        String unsaved = "kept out";
    }

    static class Target {
        String name;
        int[] sizes;
        String unsaved;
    }

    @Test
    public void copyAnnotatedFieldsCopiesOnlyPreferenceFieldsAndRebuildsArrays() {
        Source src = new Source();
        Target dest = new Target();

        ReflectUtils.copyAnnotatedFields(src, dest);

        assertEquals("ij", dest.name);
        assertArrayEquals(new int[] {1, 2}, dest.sizes);
        assertNotSame(src.sizes, dest.sizes);
        assertNull(dest.unsaved);
    }

    static class Holder {
        @PrefKey(key = "items") Source[] items = {new Source(), null};
    }

    @Test
    public void copyAnnotatedFieldsKeepsAnEmptySlotInAnArrayOfNestedObjects() {
        Holder dest = new Holder();
        dest.items = null;

        ReflectUtils.copyAnnotatedFields(new Holder(), dest);

        assertEquals(2, dest.items.length);
        assertEquals("ij", dest.items[0].name);
        assertNull(dest.items[1]);
    }
}
