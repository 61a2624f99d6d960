/*
 * Checks that a RequestDisposable, built from a view's request manager id and a target over that
 * same view, reports itself disposed and that a second dispose leaves the manager's id unchanged.
 */
package image.request

import android.view.View
import image.target.Target
import image.util.RequestManagers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestDisposableTest {

    @Test
    fun disposesItsRequestOnce() {
        val imageView = View(RuntimeEnvironment.getApplication())
        val manager = RequestManagers.get(imageView)
        val disposable = RequestDisposable(manager.id, object : Target<View> {
            override val view = imageView
        })
        assertFalse(disposable.isDisposed)

        disposable.dispose()
        // The id after the first dispose is kept so the second call can be shown to change
        // nothing.
        val cleared = manager.id
        disposable.dispose()

        assertTrue(disposable.isDisposed)
        assertEquals(cleared, manager.id)
    }
}
