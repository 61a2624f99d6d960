package barcode

import android.graphics.Bitmap
import image.InputImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example, not part of the test suite: scans the image file named by -Dimage (a PNG
 * or JPEG; the sample by default) for codes of all formats and prints them.
 */
@RunWith(RobolectricTestRunner::class)
class ScanImageFile {

    @Test
    fun scan() {
        val file = File(System.getProperty("image") ?: "src/test/resources/barcode/sample.png")
        val picture = ImageIO.read(file)
        val pixels = picture.getRGB(0, 0, picture.width, picture.height, null, 0, picture.width)
        val bitmap = Bitmap.createBitmap(pixels, picture.width, picture.height, Bitmap.Config.ARGB_8888)
        val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().build())
        scanner.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { barcodes ->
                println("${barcodes.size} code(s) in $file")
                barcodes.forEach { println("format ${it.format}: ${it.rawValue}") }
            }
            .addOnFailureListener { throw it }
        scanner.close()
    }
}
