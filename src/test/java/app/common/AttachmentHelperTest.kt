/*
 * Checks how AttachmentHelper accepts a picked file and copies it locally, which files it refuses
 * and with which exception type, and how it names a downloaded copy.
 */
package app.common

import android.net.Uri
import app.attributes.JsonCodec
import com.melvinia.beacon.internal.domain.model.FileTooLarge
import com.melvinia.beacon.internal.domain.model.InvalidExtension
import com.melvinia.beacon.internal.domain.model.NetworkException
import datastore.BeaconDatastore
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AttachmentHelperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val helper = AttachmentHelper(
        FileSystem(context, UriPermissions(context)),
        LabelResolver(context.resources, BeaconDatastore(context, JsonCodec.instance))
    )

    private fun uriOf(name: String, size: Long = 5, create: Boolean = true): Uri {
        val file = File(context.cacheDir, name)
        // setLength gives the file its size without writing content. With create set to false, the
        // Uri names a file that doesn't exist.
        if (create) RandomAccessFile(file, "rw").use { it.setLength(size) }
        return Uri.fromFile(file)
    }

    /**
     * Returns whatever validation throws, or null if the file was accepted.
     */
    private fun refusal(uri: Uri) =
        runCatching { runBlocking { helper.validateAndMakeLocalCopyOfAttachment(uri) } }.exceptionOrNull()

    @Test
    fun pickedFileIsCopiedLocally() = runBlocking {
        val attachment = helper.validateAndMakeLocalCopyOfAttachment(uriOf("note.txt"))
        assertEquals("note.txt", attachment.fileName)
        val copy = File(attachment.originalUriAsUri.path!!)
        // The copy lives at the returned Uri's path, keeps the .txt extension and holds all 5
        // bytes.
        assertTrue(copy.name.endsWith(".txt") && copy.length() == 5L)
    }

    @Test
    fun refusedFiles() {
        // A file one byte over 10,000,000 is expected to be too large, an .exe is refused by its
        // extension, and a missing file is reported as a NetworkException.
        assertTrue(refusal(uriOf("big.pdf", size = 10000001)) is FileTooLarge)
        assertTrue(refusal(uriOf("run.exe")) is InvalidExtension)
        assertTrue(refusal(uriOf("gone.txt", create = false)) is NetworkException)
    }

    @Test
    fun downloadKeepsTheLastExtension() {
        val saved = helper.copyToTempFile("my.report.pdf", "hello".toResponseBody())
        // Only the last dot starts the extension, so "my.report" stays in the name as its prefix.
        assertTrue(saved.name, saved.name.startsWith("my.report") && saved.name.endsWith(".pdf"))
        assertEquals("hello", saved.readText())
        // A base name shorter than three characters is saved too.
        assertTrue(helper.copyToTempFile("a.pdf", "hi".toResponseBody()).name.endsWith(".pdf"))
    }
}
