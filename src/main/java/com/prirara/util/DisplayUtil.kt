/*
 * Converts between dp and px and reports screen size from a Context's display metrics. Every
 * function is a stateless companion member, so each call reads the metrics of the context it is
 * given.
 */
package com.prirara.util

import android.content.Context

/**
 * 屏幕、DP、PX换算
 */
class DisplayUtil {
    companion object {

        /**
         * 获取屏幕宽度
         */
        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        /**
         * 获取屏幕高度
         */
        fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

        /**
         * 获取屏幕比例
         */
        fun getScreenRatio(context: Context): String {
            val width = getScreenWidth(context)
            val height = getScreenHeight(context)
            // Width comes first, with an uppercase X between the two values: 1080 by 2400 pixels
            // gives "1080X2400".
            return "${width}X${height}"
        }

        /**
         * 将dipValue（dp）转换成pxValue（px）
         *
         * @param context 上下文
         * @param dipValue dp
         * @return px
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10dp
            // at density 2.75 is 27.5, plus 0.5 gives 28.
            return (dipValue * scale + 0.5f).toInt()
        }

        /**
         * 将pxValue（px）转换成dpValue（dp）
         *
         * @param context 上下文
         * @param pxValue px
         * @return dpValue
         */
        fun px2dip(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // This is the same rounding in reverse: 100px at density 3.0 is 33.33, plus 0.5
            // truncates to 33.
            return (pxValue / scale + 0.5f).toInt()
        }
    }
}
