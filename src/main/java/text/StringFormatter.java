package text;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Format templates kept as raw resources, for String.format.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /**
     * Reads res/raw/&lt;name&gt; as UTF-8 text, or returns null when there is no such resource or it
     * cannot be read.
     */
    public static String loadTemplate(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
