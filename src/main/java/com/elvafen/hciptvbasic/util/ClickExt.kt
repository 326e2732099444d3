/*
 * Debounces clicks per view by keeping the last click time and the minimum interval in view tags.
 * clickWithTrigger sets the interval and wraps the listener, and clickEnable decides each click.
 */
package com.elvafen.hciptvbasic.util

import android.view.View
import com.elvafen.hciptvbasic.R

// 初始化为 0 毫秒
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(R.id.triggerLastTimeKey) != null) getTag(R.id.triggerLastTimeKey) as Long else 0
    set(value) = setTag(R.id.triggerLastTimeKey, value)

/**
 * Defaults to -1 when unset, which lets every click through.
 */
var <T : View> T.triggerDelay: Long
    get() = if (getTag(R.id.triggerDelayKey) != null) getTag(R.id.triggerDelayKey) as Long else -1
    set(value) = setTag(R.id.triggerDelayKey, value)

fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // With a delay of 500, a last click at 1000 and now 1400, 400 < 500 rejects the click; the
    // time is still updated, so rapid taps keep being blocked.
    val flag = currentClickTime - triggerLastTime >= triggerDelay
    triggerLastTime = currentClickTime
    return flag
}

fun <T : View> T.clickWithTrigger(delay: Long = 500, block: (T) -> Unit) {
    // 设置点击事件的延迟时间
    triggerDelay = delay
    // 设置点击事件监听器
    setOnClickListener {
        // 判断是否已经过了延迟时间
        if (clickEnable()) {
            // 执行点击事件
            block(this)
        }
    }
}
