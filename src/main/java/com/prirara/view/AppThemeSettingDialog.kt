/*
 * Shows a full-width sheet anchored to the bottom of the screen, where the user picks light, dark
 * or follow-system night mode. On creation it reads the saved mode and marks the matching row with
 * a check icon. Tapping a row dismisses the dialog, saves the mode under SPKey.THEME_MODE and
 * applies it app-wide. The TextView overload of setSelectMode only draws the mark, while the Int
 * overload saves and applies the mode.
 */
package com.prirara.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.github.shadowsocks.databinding.DialogThemeSettingBinding
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey

/**
 * 主题选择弹窗
 */
class AppThemeSettingDialog(context: Context) : Dialog(context, R.style.bottom_dialog) {

    private val dialogThemeSettingBinding = DialogThemeSettingBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        setContentView(dialogThemeSettingBinding.root)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.public_DialogBottomStyleAnimation)
            attributes.width = ScreenUtils.getScreenWidth()
        }

        //保存的主题模式
        when (SPUtils.getInstance().getInt(SPKey.THEME_MODE, -1)) {
            //跟随系统
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> setSelectMode(dialogThemeSettingBinding.tvThemeFollow)
            // The default -1 equals MODE_NIGHT_FOLLOW_SYSTEM, so with nothing saved the follow row
            // is marked; any value matching no branch leaves every row unmarked.
            AppCompatDelegate.MODE_NIGHT_YES -> setSelectMode(dialogThemeSettingBinding.tvThemeDark)
            AppCompatDelegate.MODE_NIGHT_NO -> setSelectMode(dialogThemeSettingBinding.tvThemeLight)
        }

        // The dialog is dismissed before the mode is applied, because setDefaultNightMode can
        // recreate running activities.
        dialogThemeSettingBinding.themeLight.setOnClickListener {
            dismiss()
            setSelectMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        dialogThemeSettingBinding.themeDark.setOnClickListener {
            dismiss()
            setSelectMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        dialogThemeSettingBinding.themeFollow.setOnClickListener {
            dismiss()
            setSelectMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }

        dialogThemeSettingBinding.cancel.setOnClickListener { dismiss() }
    }

    /**
     * Only the right-hand drawable is set and the other three are cleared; marks on other rows are
     * not removed.
     */
    private fun setSelectMode(tv: TextView) {
        tv.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, R.mipmap.icon_theme_selected),
            null
        )
    }

    /**
     * The mode is saved before it is applied, so it stays stored even if setDefaultNightMode
     * throws, and that exception is dropped.
     */
    private fun setSelectMode(mode: Int) {
        SPUtils.getInstance().put(SPKey.THEME_MODE, mode)
        try {
            AppCompatDelegate.setDefaultNightMode(mode)
        } catch (_: Exception) {
        }
    }
}
