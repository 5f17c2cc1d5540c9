package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc

import app.renneria.cpc.CpcModule

/**
 * Retrieves user information and product details using the provided access token with Retrofit.
 *
 * @param accessToken The access token used for authentication.
 * @param productInfoMapper Mapper to convert product info to internal models.
 * @return RefreshResult containing user sub, email, and product info or failure status.
 */
suspend fun getUserInfoSuspend(
    accessToken: String,
    productInfoMapper: ProductInfoMapper,
): RefreshResult {
    // Every failure path returns a RefreshResult, so callers never see an exception from this
    // function.
    return try {
        val renneRiaApiService by CpcModule.renneRiaApiService

        val response = renneRiaApiService.getUserInfo("Bearer $accessToken")
        val statusCode = response.raw().code
        val body = response.body()

        when (statusCode) {
            200 -> {
                // A 200 with an empty body is reported as a connection error, not as success.
                if (body == null) return RefreshResult.RefreshConnectionError

                // Products missing from the body give a null product, not an empty list.
                val mappedProducts = body.products?.let {
                    productInfoMapper.mapProducts(it)
                }

                RefreshResult.RefreshSuccess(
                    uuid = body.sub,
                    renneRia = body.email,
                    productUserInfo = mappedProducts
                )
            }

            // Only 401 means invalid token; every other non-200 code counts as a connection error.
            401 -> RefreshResult.RefreshInvalidToken

            else -> RefreshResult.RefreshConnectionError
        }
    } catch (e: AccessTokenAuthenticator.RefreshFailedException) {
        // This catch must stay before the generic one, or a failed token refresh would be reported
        // as a connection error.
        RefreshResult.RefreshUpdateFailure
    } catch (e: Exception) {
        RefreshResult.RefreshConnectionError
    }
}
