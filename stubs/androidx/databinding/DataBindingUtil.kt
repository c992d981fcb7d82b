// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    /**
     * Sets the layout as the activity's content and binds it with the generated class named after
     * the layout: about_us gives com.github.shadowsocks.databinding.AboutUsBinding.
     */
    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val name = activity.resources.getResourceEntryName(layoutId).split('_')
            .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("com.github.shadowsocks.databinding.${name}Binding")
            .getConstructor(View::class.java).newInstance(root) as T
    }
}
