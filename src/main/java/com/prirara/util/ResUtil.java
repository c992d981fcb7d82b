/*
 * Static shortcuts that resolve string, integer, color, drawable and dimension resources through
 * the application object from Utils.getApp(), so callers need no Context.
 */
package com.prirara.util;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

public class ResUtil {

    public static String getString(int resId) {
        return Utils.getApp().getString(resId);
    }

    public static int getInteger(int id){
        return Utils.getApp().getResources().getInteger(id);
    }

    public static int getColor(int resId) {
        // ContextCompat resolves the color against the application context's theme on newer
        // platforms.
        return ContextCompat.getColor(Utils.getApp(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(Utils.getApp(), resId);
    }

    public static float getDimen(int resId) {
        // getDimension returns the value converted to pixels for the device's density, as a float.
        return Utils.getApp().getResources().getDimension(resId);
    }
}
