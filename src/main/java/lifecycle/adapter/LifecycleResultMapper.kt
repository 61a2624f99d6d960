package lifecycle.adapter

import androidx.lifecycle.w_2
import dp.d_2
import nx.a_2

/**
 * Has the same d_2<w_2, a_2> supertype as LifecycleMapper but takes no type parameter.
 */
internal class LifecycleResultMapper : d_2<w_2, a_2>
