/*
 * Snapshots measurement settings for one app. The constructor keeps the application context and an
 * install timestamp, then copies identifiers, version and collection flags from an optional
 * settings source. The fields stay public and mostly mutable, so later code can read or overwrite
 * them.
 */
package app.measurement;

import android.content.Context;
import android.os.BaseBundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;

@VisibleForTesting
public final class AppMeasurementSettings {

    public final Context context;
    @Nullable
    public final Long installTimestamp;
    @Nullable
    public String appId;
    @Nullable
    public String gmpAppId;
    @Nullable
    public String appVersion;
    public boolean collectionEnabled = true;
    public long createdTime;
    @Nullable
    public String appInstanceId;
    @Nullable
    public Boolean defaultDataCollection;
    @Nullable
    public com.google.android.gms.internal.measurement.MeasurementSettingsSource settings;

    /**
     * Initialize with a set of setting fields.
     */
    @VisibleForTesting
    public AppMeasurementSettings(Context context, @Nullable com.google.android.gms.internal.measurement.MeasurementSettingsSource source, @Nullable Long timestamp) {
        Preconditions.checkNotNull(context);
        // The application context is stored instead of the caller's context, and the second null
        // check rejects a context whose application context is null.
        Context ctx = context.getApplicationContext();
        Preconditions.checkNotNull(ctx);
        this.context = ctx;
        this.installTimestamp = timestamp;
        // With no source, collectionEnabled stays true, createdTime stays 0, and the string and
        // Boolean fields stay null.
        if (source != null) {
            this.settings = source;
            this.appId = source.appId;
            this.gmpAppId = source.gmpAppId;
            this.appVersion = source.appVersion;
            this.collectionEnabled = source.collectionEnabled;
            this.createdTime = source.createdTime;
            this.appInstanceId = source.appInstanceId;
            BaseBundle metaData = source.metaData;
            if (metaData != null) {
                // A missing key yields true, while a source without metadata leaves
                // defaultDataCollection null.
                this.defaultDataCollection = metaData.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }
}
