/*
 * Extends the Play services Api.Client contract with a no-argument release operation.
 */
package config;

import com.google.android.gms.common.api.Api;

public interface ClientHandle extends Api.Client {
    void release();
}
