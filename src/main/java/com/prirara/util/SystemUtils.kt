package com.prirara.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object SystemUtils {
    /**
     * The manifest's versionName.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Opens the url in the browser; a new task, so any context may call it.
     */
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
