/*
 * Gives a fragment a view binding delegate that binds the view on first read and caches the
 * binding while the fragment's view lifecycle lasts. Caching registers the delegate as an observer
 * of that lifecycle, and its onDestroy clears the cache so the next read binds the new view.
 */
package com.melvinia.common.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T : ViewBinding> Fragment.viewBinding(
    viewBinder: (View) -> T
): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {

        private var value: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            return value ?: run {
                val view = this@viewBinding.requireView()
                val viewBinding = viewBinder(view)
                val lifecycle = this@viewBinding.viewLifecycleOwner.lifecycle
                val hasViewAttached =
                    lifecycle
                        .currentState
                        .isAtLeast(Lifecycle.State.INITIALIZED)

                // A destroyed view lifecycle gets a fresh, uncached binding and no observer.
                if (hasViewAttached) {
                    lifecycle.addObserver(this)
                    value = viewBinding
                }

                return@run viewBinding
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            value = null
        }
    }
