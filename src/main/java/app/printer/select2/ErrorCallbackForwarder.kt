package app.printer.select2

import app.measurement.MeasurementApp
import app.measurement.ResponseCallback
import java.io.IOException

class ErrorCallbackForwarder : ResponseCallback {

    var delegate: Any? = null

    /**
     * delegate must be a MeasurementApp before any response arrives; null or another type throws.
     */
    override fun onResponse(name: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?) {
        (delegate as MeasurementApp).handleResponse(name, status, error, body, headers)
    }
}
