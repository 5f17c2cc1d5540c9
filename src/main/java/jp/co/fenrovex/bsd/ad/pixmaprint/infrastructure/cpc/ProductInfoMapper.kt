package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.cpc2.ProductUserInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Maps product info DTOs to internal [ProductUserInfo] models and holds the dispatcher used for
 * Canon ID API calls.
 */
class ProductInfoMapper {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Keeps only serial number and purchase date, in input order. An empty input gives an empty
     * list.
     */
    fun mapProducts(
        productInfo: List<RenneRiaApiService.ProductUserInfo>,
    ): ArrayList<ProductUserInfo> = productInfo.map { p -> ProductUserInfo(p.serialNumber, p.purchaseDate) } as ArrayList<ProductUserInfo>
}
