package lifecycle.adapter

import androidx.lifecycle.w_2
import dp.d_2
import nx.a_2

/**
 * Implements d_2 with w_2 as the first type argument and a_2 as the second.
 */
internal class LifecycleMapper<T : Any> : d_2<w_2, a_2>
