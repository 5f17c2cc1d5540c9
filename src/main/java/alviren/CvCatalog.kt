/*
 * Serializable catalog entry of five strings, which MidaNixInfoFactory looks up by id.
 */
package alviren

import kotlinx.serialization.Serializable

@Serializable
data class CvCatalog(
    val id: String,
    val name: String,
    val description: String,
    val launchUri: String,
    val cvFetchCatalogDate: String,
)
