/*
 * Holds the portal's top URL, a promotion URL with its query string, and the query parameter names
 * used in content URLs, all as fixed values.
 */
package app.renneria.cpc

object CreativeParkLinks {

    /**
     * ポータルのトップ URL
     */
    const val baseUrl: String = "https://papercraft.example"


    /**
     * アプリからの誘導用 URL
     */
    val promotionUrl: String =
        "https://papercraft.example?utm_source=portal&" +
        "utm_medium=portal_inc&" +
        "utm_campaign=inc_printapp_android&" +
        "fromapp=printapp&" +
        "appos=android"

    /**
     * コンテンツ URL のクエリパラメータ名
     */
    val queryParamNames = listOf(
        "contentsId",   //コンテンツID
        "fileId",       //ファイルid
        "isParts",      //パーツ指定有無
        "langCode",     //言語コード
        "contentsType", //コンテンツタイプ
    )

}
