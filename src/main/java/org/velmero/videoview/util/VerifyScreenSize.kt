/*
 * Scales sizes designed for a 1280x720 reference layout to the real screen, keeping the same
 * proportion of the screen.
 */
package org.velmero.videoview.util

import org.velmero.videoview.util.LogUtil.logV

object VerifyScreenSize {

    private const val DEFAULT_WIDTH = 1280
    private const val DEFAULT_HEIGHT = 720

    fun verifyWidth(width: Int, screenWidth: Int,defaultWidth: Int): Int {
        // A non-positive width falls back to defaultWidth. Integer math truncates, so width 640 on
        // a 1920 screen gives 640*1920/1280 = 960.
        return if (width <= 0) {
            logV("VerifyScreenSize verifyWidth default width = ")
            defaultWidth * screenWidth / DEFAULT_WIDTH
        }else{
            logV("VerifyScreenSize verifyWidth  width = ")
            width * screenWidth / DEFAULT_WIDTH
        }
    }

    /**
     * This mirrors verifyWidth but divides by the 720 reference height.
     */
    fun verifyHeight(height: Int, screenHeight: Int,defaultHeight: Int): Int {
        return if (height <= 0) {
            logV("VerifyScreenSize verifyWidth height default    = ")
            defaultHeight * screenHeight / DEFAULT_HEIGHT
        }else {
            logV("VerifyScreenSize verifyWidth height = ")
            height * screenHeight / DEFAULT_HEIGHT
        }
    }
}
