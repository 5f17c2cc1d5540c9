package fetch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import auth.Authenticator;
import errors.AppException;
import model.options.DeviceCredential;
import request.ServiceProvider;
import store.DeviceCredentialStore;

/**
 * Registers this device with the registration server and returns the credential it gives.
 */
public final class BitmapCache {
    private final String serialNumber;
    private final Authenticator authenticator;
    private final String appId;
    private final String appVersion;
    private final ServiceProvider serviceProvider;

    public BitmapCache(String serialNumber, Authenticator authenticator, String appId, String appVersion,
                       ServiceProvider serviceProvider) {
        this.serialNumber = serialNumber;
        this.authenticator = authenticator;
        this.appId = appId;
        this.appVersion = appVersion;
        this.serviceProvider = serviceProvider;
    }

    /**
     * @return the DeviceCredential
     * @throws AppException 1 when the server cannot be reached, 2 when it refuses the request
     */
    public Object execute() throws AppException {
        String server = DeviceCredentialStore.getInstance().registrationServer;
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("serial_number", serialNumber);
            body.put("realm", authenticator.realm);
            body.put("client_id", authenticator.clientId);
            body.put("user_id", authenticator.userId);
            body.put("app_id", appId);
            body.put("app_version", appVersion);
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new AppException(2, connection.getResponseMessage(), status, read(connection.getErrorStream()));
            }
            JSONObject result = new JSONObject(read(connection.getInputStream()));
            return new DeviceCredential(result.getString("client_id"), result.optString("client_secret"));
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw new AppException(1, String.valueOf(e.getMessage()), 0, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
