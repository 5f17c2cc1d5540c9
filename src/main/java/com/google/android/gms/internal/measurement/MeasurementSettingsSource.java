package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** The values that measurement settings start from. */
public final class MeasurementSettingsSource {
    public long createdTime;
    public boolean collectionEnabled;
    public String appVersion;
    public String gmpAppId;
    public String appId;
    public Bundle metaData;
    public String appInstanceId;
}
