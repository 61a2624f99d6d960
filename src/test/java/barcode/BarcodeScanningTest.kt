/*
 * Runs the barcode scanning client on bitmaps drawn from ZXing-encoded codes. It checks format
 * filtering, the empty result, the error for null options, and that the client stops working once
 * its lifecycle is destroyed. Results are reduced to a set of format and raw-value pairs, so order
 * and duplicates do not matter.
 */
package barcode

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import image.InputImage
import model.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeScanningTest {

    // A QR code and an EAN-13 side by side on white, drawn with ZXing's encoders.
    private fun image(vararg codes: Pair<BarcodeFormat, String>): InputImage {
        // 480 by 240 gives two 240 px slots, each holding one 200 px code with a 20 px margin.
        val width = 480
        val height = 240
        // -1 is 0xFFFFFFFF, opaque white.
        val pixels = IntArray(width * height) { -1 }
        codes.forEachIndexed { i, (format, value) ->
            val matrix = MultiFormatWriter().encode(value, format, 200, 200)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Code i starts at x = 20 + 240 * i and y = 20; for example, the second code's
                // module at (0, 0) lands at index 20 * 480 + 260 = 9860.
                if (matrix[x, y]) pixels[(y + 20) * width + x + 20 + i * 240] = 0xFF000000.toInt()
            }
        }
        // Rotation 0, so the scanner sees the bitmap as drawn.
        return InputImage.fromBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), 0)
    }

    private val both = arrayOf(BarcodeFormat.QR_CODE to "https://example.org/a", BarcodeFormat.EAN_13 to "5901234123457")

    /**
     * Reads result directly without waiting, so the task must already be complete when process
     * returns.
     */
    private fun scan(options: BarcodeScannerOptions, image: InputImage): Set<Pair<Int, String>> =
        BarcodeScanning.getClient(options).process(image).result.map { it.format to it.rawValue }.toSet()

    @Test
    fun findsQrCodeAndEan13() {
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_EAN_13).build()
        assertEquals(
            setOf(Barcode.FORMAT_QR_CODE to "https://example.org/a", Barcode.FORMAT_EAN_13 to "5901234123457"),
            scan(options, image(*both)),
        )
    }

    @Test
    fun oneFormatIgnoresTheOther() {
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_EAN_13).build()
        // Only EAN-13 is requested, so the QR code in the same image is not reported.
        assertEquals(setOf(Barcode.FORMAT_EAN_13 to "5901234123457"), scan(options, image(*both)))
    }

    @Test
    fun imageWithoutCodeGivesEmptyList() {
        // An all-white image gives an empty set, not a failed task.
        assertEquals(emptySet<Pair<Int, String>>(), scan(BarcodeScannerOptions.Builder().build(), image()))
    }

    @Test
    fun nullOptionsFail() {
        val e = assertThrows(NullPointerException::class.java) { BarcodeScanning.getClient(null) }
        assertEquals("You must provide a valid BarcodeScannerOptions.", e.message)
    }

    @Test
    fun closesWhenLifecycleIsDestroyed() {
        val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().build())
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        // The scanner is itself a lifecycle observer, so the owner can close it.
        owner.lifecycle.addObserver(scanner)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Between ON_CREATE and ON_DESTROY, processing still succeeds.
        assertTrue(scanner.process(image()).isSuccessful)
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // After ON_DESTROY, process does not throw; it returns a failed task holding an
        // IllegalStateException.
        val task = scanner.process(image())
        assertFalse(task.isSuccessful)
        assertTrue(task.exception is IllegalStateException)
    }
}
