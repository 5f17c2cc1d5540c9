// AbortFlowException is internal to kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package arc.network

import android.content.Context
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.L5_2
import com.google.android.gms.internal.measurement.M5_2
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Implements ResultSource by choosing between two suppliers through the type number fixed at
 * construction.
 */
class ArcSystemUtils(val type: Int) : ResultSource {

    override fun get(): Any? {
        // Only type 4 reads through the O4_2 supplier; any other value, even an unknown one, falls
        // to the M5_2 supplier, and each cast throws if the supplier yields another type.
        return when (type) {
            4 -> {
                (O4_2.supplier.get() as N4_2).L()
            }

            else -> {
                (M5_2.supplier.get() as L5_2).zzb()
            }
        }
    }

    /**
     * Holds stateless helpers: most read ARC host properties through getprop child processes, and
     * the file helpers wrap failures in AppException with numeric codes.
     */
    companion object {
        /** Emits [value] and then aborts the flow owned by [ownershipMarker]. */
        suspend fun emitAbort(
            collector: FlowCollector<Any?>,
            value: Any?,
            ownershipMarker: Any,
        ) {
            // The value reaches the collector before the exception unwinds the flow.
            collector.emit(value)
            // The exception carries the owner marker, so catching code can tell its own abort from
            // one meant for another flow.
            throw AbortFlowException(ownershipMarker)
        }

        /**
         * Returns the host IPv4 property as one string, or null when the output is empty, reading
         * fails or the process cannot start.
         */
        fun getHostAddress(): String? {
            try {
                val process =
                    ProcessBuilder()
                        .command(
                            "/system/bin/getprop",
                            "vendor.arc.net.ipv4.host_address",
                        )
                        .start()
                val lines =
                    try {
                        readAllLines(process.inputStream)
                    } finally {
                        // Destroying in finally ends the child process even when reading throws.
                        process.destroy()
                    }
                // Line breaks are dropped by readAllLines, so output of only a newline becomes an
                // empty string and yields null here.
                if (lines.isNullOrEmpty()) return null
                return lines
            } catch (e: Exception) {
                // Any exception, such as start failing, becomes null instead of propagating.
                return null
            }
        }

        /**
         * JvmStatic lets Java call this as a static method on ArcSystemUtils.
         */
        @JvmStatic
        fun getGatewayAddress(): String? {
            val hostAddress = getHostAddress()
            // The gateway property is read only when the host address is null, empty or a lone
            // newline; otherwise the host address is returned as is.
            if (hostAddress == null || "\n" == hostAddress || hostAddress.isEmpty()) {
                try {
                    val process =
                        ProcessBuilder()
                            .command(
                                "/system/bin/getprop",
                                "vendor.arc.net.ipv4.host_gateway",
                            )
                            .start()
                    // Unlike getHostAddress, this output is returned as read, so an empty string
                    // can come back instead of null.
                    return try {
                        readAllLines(process.inputStream)
                    } finally {
                        process.destroy()
                    }
                } catch (e: Exception) {
                    return null
                }
            }
            return hostAddress
        }

        /**
         * Joins directory path and name with a slash, e.g. /data/x and a.txt give /data/x/a.txt; a
         * null directory throws AppException 1000 and a null name throws 1001.
         */
        fun resolveFile(
            fileDir: File?,
            fileName: String?,
        ): File {
            if (fileDir == null) {
                throw AppException(1000, "getFile fileDir is null.")
            }
            if (fileName == null) {
                throw AppException(1001, "getFile fileName is null.")
            }
            val filePath =
                fileDir.path + "/" + fileName
            if (filePath == null) {
                throw AppException(1006)
            }
            return File(filePath)
        }

        /**
         * Opens a buffered read stream on the absolute path; an IOException such as a missing file
         * is rethrown as AppException 1003, keeping the cause.
         */
        fun openInputStream(file: File): BufferedInputStream =
            try {
                val path =
                    file.absolutePath
                if (path == null) {
                    throw AppException(1006)
                }
                BufferedInputStream(FileInputStream(File(path)))
            } catch (e: IOException) {
                throw AppException(
                    1003,
                    e.message,
                    e,
                )
            }

        /**
         * Mirrors openInputStream for writing; FileOutputStream creates or truncates the file, and
         * IOException becomes AppException 1004.
         */
        fun openOutputStream(file: File): BufferedOutputStream =
            try {
                val path =
                    file.absolutePath
                if (path == null) {
                    throw AppException(1006)
                }
                BufferedOutputStream(FileOutputStream(File(path)))
            } catch (e: IOException) {
                throw AppException(
                    1004,
                    e.message,
                    e,
                )
            }

        /** Reads the host's Wi-Fi SSID through getprop like the host address; null when empty or failed. */
        @JvmStatic
        fun getSsid(): String? =
            try {
                val process = ProcessBuilder().command("/system/bin/getprop", "vendor.arc.net.wifi.ssid").start()
                try {
                    // Empty output becomes null through ifEmpty, and a read failure is already
                    // null from readAllLines.
                    readAllLines(process.inputStream)?.ifEmpty { null }
                } finally {
                    process.destroy()
                }
            } catch (e: Exception) {
                null
            }

        /**
         * Asks the package manager only, so unlike the getprop readers it starts no process.
         */
        @JvmStatic
        fun hasArcFeature(context: Context): Boolean =
            context.packageManager.hasSystemFeature("org.chromium.arc")

        /** Joins all lines of [stream] without separators; null if reading fails. */
        fun readAllLines(stream: InputStream): String? {
            // No charset is passed, so the platform default charset decodes the bytes.
            val reader = BufferedReader(InputStreamReader(stream))
            val builder = StringBuilder()
            // Loops until readLine returns null at end of stream; output "a\nb\n" yields "ab".
            while (true) {
                val line =
                    try {
                        reader.readLine()
                    } catch (e: Exception) {
                        // A read error drops whatever was already collected.
                        return null
                    }
                if (line == null) {
                    return builder.toString()
                }
                builder.append(line)
            }
        }
    }
}
