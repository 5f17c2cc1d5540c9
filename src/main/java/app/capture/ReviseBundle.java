/*
 * Carries an image path and an output path between screens as a Parcelable. CaptureFragment reads
 * one from its arguments and sends a new one to the revise screen under the same key.
 */
package app.capture;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public final class ReviseBundle implements Parcelable {
    public String imagePath;
    public String outputPath;
    public static final Parcelable.Creator<ReviseBundle> CREATOR = new Parcelable.Creator<ReviseBundle>() {
        @Override
        public ReviseBundle createFromParcel(Parcel parcel) {
            ReviseBundle bundle = new ReviseBundle();
            // Reads the fields in the order writeToParcel writes them, imagePath then outputPath;
            // changing one order without the other swaps the paths.
            bundle.imagePath = parcel.readString();
            bundle.outputPath = parcel.readString();
            return bundle;
        }

        @Override
        public ReviseBundle[] newArray(int size) {
            return new ReviseBundle[size];
        }
    };

    public ReviseBundle(@Nullable String source, @Nullable String destination) {
        this.imagePath = source;
        this.outputPath = destination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.imagePath);
        parcel.writeString(this.outputPath);
    }

    public ReviseBundle() {
    }
}
