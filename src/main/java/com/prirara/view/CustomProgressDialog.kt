/*
 * The dialog lives in a process-wide field, so any screen may call stop, including when nothing is
 * showing.
 */
package com.prirara.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.prirara.freemanvpn.R

/**
 * One progress dialog at a time; show replaces the one showing.
 */
object CustomProgressDialog {
    private var dialog: Dialog? = null

    fun show(context: Context, msg: String = "", cancelable: Boolean = true) {
        stop()
        dialog = Dialog(context, R.style.loadingDialogStyle).apply {
            setContentView(R.layout.dialog_loading)
            findViewById<TextView>(R.id.tv).run {
                text = msg
                // An empty message, the default, hides the text line.
                visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
            }
            setCancelable(cancelable)
            show()
        }
    }

    fun stop() {
        dialog?.dismiss()
        dialog = null
    }
}
