/*
 * Shared base for the data-bound screens. onCreate inflates the layout named by getLayoutResID
 * into binding, colours the status bar and then calls the initViewModel hook. Touch dispatch hides
 * the soft keyboard when a press lands outside the focused EditText. getResources pins the font
 * scale to its default so the system font-size setting does not resize text.
 */
package com.prirara.activity

import android.app.ProgressDialog
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.prirara.freemanvpn.R
import com.prirara.util.LoadingUtils

abstract class BaseActivity<T : ViewDataBinding> : AppCompatActivity() {
    protected lateinit var binding: T
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is assigned here, so subclasses may use it only after super.onCreate returns.
        binding = DataBindingUtil.setContentView(this, getLayoutResID())
        // Registers this activity as lifecycle owner so LiveData used in layout bindings updates
        // the views.
        binding.setLifecycleOwner(this)
        window.statusBarColor = getColor(R.color.theme_color)
        // Runs at the end of the base onCreate, before the subclass's own onCreate code continues.
        initViewModel()
    }

    /**
     * Initialize ViewModel.
     */
    open fun initViewModel() {
    }

    /**
     * Returns the [modelClass] ViewModel scoped to this Activity.
     */
    fun <V : ViewModel> getViewModel(owner: ViewModelStoreOwner, modelClass: Class<V>): V {
        return ViewModelProvider(this).get(modelClass)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Hides the keyboard when the user touches outside the focused EditText.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only a press-down is checked. Other events go straight to the window and fall back to
        // onTouchEvent if it does not consume them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // v cannot be null here because isShouldHideInput returns true only when v is an
                // EditText.
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // The bounds are exclusive. For an EditText at window position (0,100) that is 200x50,
            // a touch at y=160 or exactly on x=0 counts as outside and hides the keyboard.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reading resources runs the getResources override, which applies the reset.
        if (newConfig.fontScale != 1f) { //非默认值
            // getResources() resets the font scale
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // With a font scale such as 1.3, the configuration is replaced by defaults, which sets the
        // font scale back to 1 before the resources are returned.
        if (res.configuration.fontScale != 1f) {
            //非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults() //设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    protected open fun showLoading() {
        // LoadingUtils is a shared singleton, so hideLoading dismisses whatever it is showing.
        LoadingUtils.getInstance().showLoading(this)
    }

    protected open fun hideLoading() {
        LoadingUtils.getInstance().dismiss()
    }

    /**
     * Subclass should implement this to provide Layout resource ID.
     */
    abstract fun getLayoutResID(): Int
}
