/*
 * Static endpoint constants: one print-service and two authentication addresses for each of three
 * regions, plus a selection endpoint. All of them are fixed when the class loads. Each SECOND
 * constant holds the same value as its first counterpart.
 */
package app.pdf;

import config.AppInfo;

public final class ServerUrls {

    public static final String PRINT_URL_EC1;
    public static final String CCB_URL_EC1;
    public static final String CCB_URL_EC1_SECOND;
    public static final String PRINT_URL_CN;
    public static final String CCB_URL_CN;
    public static final String CCB_URL_CN_SECOND;
    public static final String PRINT_URL_UW2;
    public static final String CCB_URL_UW2;
    public static final String CCB_URL_UW2_SECOND;
    public static final String SELECT_PRINT_URL;

    static {
        String environment = AppInfo.environment;
        PRINT_URL_EC1 = "https://print-a.region1.example";
        CCB_URL_EC1 = "https://auth-a.region1.example";
        CCB_URL_EC1_SECOND = "https://auth-a.region1.example";
        PRINT_URL_CN = "https://print-a.region2.example";
        CCB_URL_CN = "https://auth-a.region2.example";
        CCB_URL_CN_SECOND = "https://auth-a.region2.example";
        PRINT_URL_UW2 = "https://print-a.region3.example";
        CCB_URL_UW2 = "https://auth-a.region3.example";
        CCB_URL_UW2_SECOND = "https://auth-a.region3.example";
        SELECT_PRINT_URL = "https://select.service.example/select_ps/print";
    }
}
