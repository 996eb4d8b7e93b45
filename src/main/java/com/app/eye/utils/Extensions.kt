/*
 * Helpers that convert sizes through the app's display density and hide or show the soft keyboard.
 * The Fragment versions forward to their activity and do nothing when detached. The activity
 * version asks the input method manager to hide the keyboard and reports the outcome to an
 * optional callback. It also marks the window's soft input as hidden.
 */
package com.app.eye.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.app.eye.base.App

/**
 * Truncates toward zero: 10 at density 2.75 gives 27.
 */
fun Int.toPx(): Int = (this * App.INSTANCE.resources.displayMetrics.density).toInt()

/**
 * Also truncates: 27 at density 2.75 gives 9 (27 / 2.75 = 9.8), so toDp after toPx need not return
 * the starting value.
 */
fun Int.toDp(): Int = (this / App.INSTANCE.resources.displayMetrics.density).toInt()

fun Activity.hideKeyboard(view: View? = null, callback: ((Boolean) -> Unit)? = null) {
    // Falls back to the decor view so a window token exists even with nothing focused.
    val v = view ?: currentFocus ?: window.decorView

    val ret = getInputMethodManager()?.let { imm ->
        val resultReceiver = object: ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                // A result that reports the keyboard shown never invokes the callback.
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN) {
                    callback?.invoke(resultCode == InputMethodManager.RESULT_HIDDEN)
                }
            }
        }

        imm.hideSoftInputFromWindow(v.windowToken, 0, resultReceiver)
    } ?: false

    // Without an input method manager, or if the hide request returns false, the callback gets
    // false at once rather than later on the main looper.
    if (!ret && callback != null) callback(false)

    // Runs whether or not the hide request succeeded, so the keyboard stays hidden when the window
    // next takes focus.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
}

fun Context.getInputMethodManager() = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

fun Fragment.showKeyboard() {
    // Does nothing while the fragment has no activity.
    activity?.let {
        it.getInputMethodManager()?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }
}

fun Fragment.hideKeyboard(view: View? = null, callback: ((Boolean) -> Unit)? = null) {
    activity?.hideKeyboard(view, callback)
}
