package f9

/** The annotation that marks a class serializable and may name its serializer. */
typealias h_2 = kotlinx.serialization.Serializable
