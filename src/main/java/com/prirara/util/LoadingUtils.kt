/*
 * Shows and hides a single shared loading dialog. The singleton keeps at most one Dialog in
 * mDialog. showLoading first checks that the host Activity is alive, then dismisses any previous
 * dialog before building a new one from dialog_loading. Cancelling the dialog routes back through
 * dismiss, which clears the reference after closing.
 */
package com.prirara.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.prirara.freemanvpn.R

class LoadingUtils private constructor() {

    fun showLoading(context: Context, msg: String? = "") {
        try {
            if (error(context)) return
            dismiss()
            mDialog = Dialog(context, R.style.loadingDialogStyle)
            mDialog!!.setContentView(R.layout.dialog_loading)
            val tv = mDialog!!.findViewById<TextView>(R.id.tv)
            // A null or empty msg, including the default, hides the label instead of showing empty
            // text.
            tv.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
            tv.text = msg
            if (!mDialog!!.isShowing) mDialog!!.show()
            //对未加载完成进行取消
            mDialog!!.setOnCancelListener { dismiss() }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the reference is dropped, so a later dismiss never touches a half-built
            // dialog.
            mDialog = null
        }
    }

    fun dismiss() {
        try {
            // A dialog that is not showing keeps its reference until the next showLoading replaces
            // it.
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog!!.dismiss()
                mDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mDialog: Dialog? = null

    // 宿主 Activity 已销毁或正在结束时不能再显示弹窗
    private fun error(ct: Context): Boolean {
        var ctx: Context = ct
        if (ctx is ContextThemeWrapper && ctx !is Activity) {
            // Only one wrapper level is removed before the Activity check; an Activity is kept.
            ctx = ctx.baseContext
        }
        if (ctx is Activity) {
            if (ctx.isDestroyed || ctx.isFinishing) {
                return true
            }
        }
        return false
    }

    companion object {

        /**
         * This is created eagerly when the class loads, so every caller shares this instance and
         * its single mDialog.
         */
        private val instance: LoadingUtils = LoadingUtils()

        fun getInstance() = instance
    }


}
