/*
 * Holds one URL format string whose six %s placeholders are filled in order.
 */
package app.renneria.cpc

object AnalyticsUrlConfig {

    val analyticsUrlFormat: String = "https://counter.example/rd.cgi?FNC=CPC_CNT&CHA=%s&OSV=%s&RES=%s&LNG=%s&DEV=%s&STS=%s&TYP=sp"

}
