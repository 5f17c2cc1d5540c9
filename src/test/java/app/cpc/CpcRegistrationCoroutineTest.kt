package app.cpc

import app.cpc.CpcServiceRegistrationUseCase.RegistrationStatus
import app.cpc2.AccessTokenHolder
import app.di2.SettingsComponent
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CpcRegistrationCoroutineTest {

    /** A printer with no stored service details cannot be registered, so the attempt fails. */
    @Test
    fun aPrinterWithNoStoredDetailsIsNotReportedAsRegistered() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val printer = IjCsPrinterExtension().apply { macAddress = "00:11:22:33:44:55" }
        val useCase = CpcServiceRegistrationUseCase(
            printer, CpcPrinterRepository(RenneRiaTokenManager(app)),
            SettingsComponent.create(app).buildUseCase(), AccessTokenHolder.SETUP,
        )

        assertEquals(RegistrationStatus.CpcRegistrationFailed, useCase("token"))
    }
}
