package app.renneria.cpc

import cpc.ContentsServer
import java.io.File
import java.net.ServerSocket
import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import printer.Printer

@RunWith(RobolectricTestRunner::class)
class CraftContentDownloadTest {

    private lateinit var server: com.sun.net.httpserver.HttpServer
    private lateinit var data: File

    @Before
    fun setUp() {
        data = File.createTempFile("craft", ".pdf").apply { writeBytes(byteArrayOf(37, 80, 68, 70)) }
        System.setProperty("cpc.contents.port", ServerSocket(0).use { it.localPort }.toString())
        System.setProperty("cpc.contents.file", data.path)
        server = ContentsServer.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("cpc.contents.port")
        System.clearProperty("cpc.contents.file")
        data.delete()
    }

    private fun repository() =
        CreativeParkRepository(DownloadDirectory(RuntimeEnvironment.getApplication()), Printer())

    @Test
    fun aDocumentContentIsFetchedAndHandedOnAsADocument() = runBlocking {
        val repository = repository()

        assertEquals(CreativeParkRepository.FetchState.Success, repository.loadDownloadUrl("c1", data.name))
        val outcome = repository.fetchDownload() as CreativeParkRepository.DownloadOutcome.Success

        assertEquals(CreativeParkRepository.FileKind.Doc, outcome.type)
        assertArrayEquals(data.readBytes(), outcome.file.readBytes())
    }

    @Test
    fun aRefusedUrlRequestEndsTheDownloadAsAFailure() = runBlocking {
        val repository = repository()

        assertEquals(CreativeParkRepository.FetchState.Failure, repository.loadDownloadUrl("c1", "other.pdf"))
        assertEquals(CreativeParkRepository.DownloadOutcome.Failure, repository.fetchDownload())
    }
}
