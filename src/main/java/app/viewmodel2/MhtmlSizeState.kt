package app.viewmodel2

/** How the MHTML file to print measured up against the size limit. */
enum class MhtmlSizeState { OkState, OverMaxSizeState, OtherErrorState }
