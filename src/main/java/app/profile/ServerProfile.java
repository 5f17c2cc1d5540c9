/*
 * Maps a numeric region code to a fixed trio of ServerUrls constants and wraps them in an
 * immutable value object. The name field takes a PRINT_URL constant, path a CCB_URL constant and
 * token the matching CCB_URL_..._SECOND constant of the same region.
 */
package app.profile;

import app.pdf.ServerUrls;

import androidx.annotation.NonNull;

public final class ServerProfile {
    @NonNull
    public final String name;
    @NonNull
    public final String path;
    @NonNull
    public final String token;

    public ServerProfile(@NonNull String name, @NonNull String path, @NonNull String token) {
        this.name = name;
        this.path = path;
        this.token = token;
    }

    @NonNull
    public static ServerProfile forCode(int code) {
        String name;
        String path;
        String token;
        // Code 3 selects the UW2 set and 7 the CN set. Every other value, including 0 and
        // negatives, falls through to EC1, so forCode(5) returns the EC1 trio.
        if (code != 3) {
            if (code == 7) {
                name = ServerUrls.PRINT_URL_CN;
                path = ServerUrls.CCB_URL_CN;
                token = ServerUrls.CCB_URL_CN_SECOND;
            } else {
                name = ServerUrls.PRINT_URL_EC1;
                path = ServerUrls.CCB_URL_EC1;
                token = ServerUrls.CCB_URL_EC1_SECOND;
            }
        } else {
            name = ServerUrls.PRINT_URL_UW2;
            path = ServerUrls.CCB_URL_UW2;
            token = ServerUrls.CCB_URL_UW2_SECOND;
        }
        return new ServerProfile(name, path, token);
    }
}
