/*
 * Builds absolute directory paths for the selected printer under the app's files directory: the
 * model directory, its contents subdirectory, and the strings directory inside contents. Each
 * method looks up the selected printer through a freshly created SettingsComponent and throws
 * IllegalStateException unless it is a PrinterDevice. The nested methods build on each other, so
 * one getStringsDirectory call performs three lookups.
 */
package app.printer.resource;

import app.di2.SettingsComponent;

import printer.Printer;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterPaths {

    /**
     * <p>選択されたプリンタのモデルディレクトリの絶対パスを作成します。</p>
     *
     * @param context コンテキスト
     * @return モデルディレクトリの絶対パス。
     */
    @NonNull
    public static String getModelDirectory(@NonNull Context context) {
        // A new SettingsComponent is created on every call, so the result always reflects the
        // printer selected at that moment.
        Printer printer = SettingsComponent.create(context).buildUseCase().getSelectedPrinter();
        if (!(printer instanceof PrinterDevice)) {
            throw new IllegalStateException("selected printer is not ij printer.");
        }

        StringBuilder path = new StringBuilder();
        path.append(context.getFilesDir().getPath());
        path.append("/ij/velvanex/");

        PrinterDevice device = (PrinterDevice) printer;

        // モデル名の最初の空白文字を _ で置換
        Pattern pattern = Pattern.compile("\\s");
        // Only the first whitespace character of the trimmed name is replaced, so "Model A 1"
        // becomes "Model_A 1"; if the trimmed name has no whitespace, the untrimmed original name
        // is used.
        Matcher matcher = pattern.matcher(device.getModelName().trim());
        String modelName = matcher.find() ? matcher.replaceFirst("_") : device.getModelName();

        path.append(modelName);
        // The result has the form <filesDir>/ij/velvanex/<modelName>.
        return path.toString();
    }

    /**
     * <p>選択されたプリンタの contents ディレクトリの絶対パスを作成します。</p>
     * @param context コンテキスト
     * @return contents ディレクトリの絶対パス。
     */
    @NonNull
    public static String getContentsDirectory(@NonNull Context context) {
        Printer printer = SettingsComponent.create(context).buildUseCase().getSelectedPrinter();
        if (!(printer instanceof PrinterDevice)) {
            throw new IllegalStateException("selected printer is not ij printer.");
        }

        // Calling getModelDirectory repeats the printer lookup and check, so a selection change
        // between the two reads is caught there too.
        String file = getModelDirectory(context) + "/contents";
        return file;
    }

    /**
     * <p>選択されたプリンタの strings ディレクトリの絶対パスを作成します。</p>
     * @param context コンテキスト
     * @return strings ディレクトリの絶対パス。
     */
    @NonNull
    public static String getStringsDirectory(@NonNull Context context) {
        Printer printer = SettingsComponent.create(context).buildUseCase().getSelectedPrinter();
        if (!(printer instanceof PrinterDevice)) {
            throw new IllegalStateException("selected printer is not ij printer.");
        }

        // The strings directory is nested inside contents:
        // <filesDir>/ij/velvanex/<modelName>/contents/strings.
        return getContentsDirectory(context) + "/strings";
    }
}
