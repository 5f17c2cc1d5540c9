/*
 * Writes each byte array to a new .jpg file under AppStorage.workDir, wraps that file's URI in an
 * ImageData, loads it through the context's content resolver and returns the results in input
 * order.
 */
package app.midanix

import android.content.Context
import android.net.Uri
import app.eula.EulaInspectorHelper
import app.exif.ImageData
import app.media.AppStorage
import java.io.File
import java.io.FileOutputStream

public class AlviRenImageSaver (context: Context)
{
    public val context: Context = context
    public fun saveImages(alviRenDataArrays: List<ByteArray>): ArrayList<ImageData>
    {
        val imageDatas: ArrayList<ImageData> = ArrayList<ImageData>()
        for (element in alviRenDataArrays)
        {
            val file: java.io.File = File(EulaInspectorHelper.joinThree(AppStorage.workDir, "/", "output_" + System.nanoTime() + ".jpg"))
            // use closes the stream even when write throws, and the file is fully written and
            // closed before load reads it.
            FileOutputStream(file).use {
                it.write(element)
            }
            val imageData: ImageData = ImageData(Uri.fromFile(file))
            imageData.load(context.contentResolver)
            imageDatas.add(imageData)
        }
        return imageDatas
    }
}
