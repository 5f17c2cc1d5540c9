package app.viewmodel2

import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

internal class CheckCvFeatureEligibilityAction(
    private val viewModel: ViewerViewModel,
    private val extension: IjCsPrinterExtension,
) {
    suspend operator fun invoke() {
        // Runs with viewModel as receiver so checkCvFeatureEligibilityAsync resolves against it.
        with(viewModel) { checkCvFeatureEligibilityAsync(extension) }
    }
}
