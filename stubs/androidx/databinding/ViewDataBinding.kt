// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the binding classes that tools/android-prep.sh generates from the layouts.
 */
abstract class ViewDataBinding(val root: View) {
    /** The owner whose lifecycle layout expressions would follow; the layouts here have none. */
    private var owner: LifecycleOwner? = null

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        this.owner = owner
    }
}
