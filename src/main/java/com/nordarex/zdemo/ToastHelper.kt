/*
 * Shows a toast with a fixed background colour and white 14-size text, placed at the bottom and
 * raised 100dp.
 */
package com.nordarex.zdemo

import android.graphics.Color
import android.view.Gravity
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils

object ToastHelper {
    fun show(message:String){
        // An empty message shows nothing.
        if (message.isNotEmpty()){
            ToastUtils.make()
                .setBgColor(Color.parseColor("#333333"))
                .setTextColor(Color.WHITE)
                .setGravity(Gravity.BOTTOM,0, ConvertUtils.dp2px(100f))
                .setTextSize(14)
                .show(message, *emptyArray<Any>())
        }
    }
}
