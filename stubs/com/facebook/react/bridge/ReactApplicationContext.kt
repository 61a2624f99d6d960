package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

/**
 * Stand-in for React Native's ReactApplicationContext: the host's context, wrapping the app's.
 */
open class ReactApplicationContext(base: Context) : ContextWrapper(base)
