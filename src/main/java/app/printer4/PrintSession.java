/*
 * Holds the LogBuffer that PrintHelper records counts into. Constructing one also makes sure the
 * app's private alm directory exists, since Context.getDir creates it when missing.
 */
package app.printer4;

import app.log.upload.LogBuffer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public final class PrintSession {
    public static @Nullable PrintSession instance;

    public final @NonNull LogBuffer cache;

    public PrintSession(@NonNull Context appContext) {
        appContext.getDir("alm", Context.MODE_PRIVATE).getAbsolutePath();
        String separator = File.separator;
        cache = new LogBuffer();
    }
}
