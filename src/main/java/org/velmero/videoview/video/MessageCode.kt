/*
 * A closed set of named result codes, where each singleton holds one fixed integer in code.
 */
package org.velmero.videoview.video

sealed class MessageCode(val code: Int) {
    object EXCEPTION_ERROR     : MessageCode(-1)
    object SUCCESS             : MessageCode(6)
    object PARAM_ERROR         : MessageCode(7)
    object PLAYER_OBJ_NULL     : MessageCode(8)
    object PLAYER_NO_INIT      : MessageCode(9)
}
