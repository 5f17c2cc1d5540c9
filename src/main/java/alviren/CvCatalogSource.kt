package alviren

/**
 * おすすめツールリストを取得するリポジトリ。
 */
interface CvCatalogSource {
    /**
     * おすすめツールリストを取得する。
     *
     * @return おすすめツールファイル。失敗した場合は`null`。
     */
    fun fetchCatalogs(
        macAddress: String,
    ): List<CvCatalog>?
}
