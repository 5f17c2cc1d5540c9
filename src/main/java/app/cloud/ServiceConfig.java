/*
 * Holds the base address of the cloud service API as one constant.
 */
package app.cloud;

public final class ServiceConfig {
    public static final String API_URL = "https://cloud-service.example/api";
}
