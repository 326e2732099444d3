/*
 * Carries a video URL, a seek time, an optional position and size, and a top flag, and implements
 * Parcelable by hand. The url goes first as a nullable string. Each nullable integer follows as a
 * flag, 0 or 1, with the value after it only when set. is_top comes last as 1 or 0. Creator reads
 * in exactly that order.
 */
package org.velmero.videoview

import android.os.Parcel
import android.os.Parcelable

data class VideoPlayerData(
        val url: String? = null,
        val seek_time: Int? = null,
        val x: Int? = null,
        val y: Int? = null,
        val width: Int? = null,
        val height: Int? = null,
        val is_top: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPlayerData> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        if (this.seek_time == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.seek_time)
        }
        if (this.x == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.x)
        }
        if (this.y == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.y)
        }
        if (this.width == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.width)
        }
        if (this.height == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.height)
        }
        // The Boolean travels as an int, and on reading any nonzero value becomes true.
        out.writeInt(if (is_top) 1 else 0)
    }

    class Creator : Parcelable.Creator<VideoPlayerData> {
        override fun createFromParcel(parcel: Parcel): VideoPlayerData {
            // Kotlin evaluates arguments left to right, so each flag read directly precedes its
            // value read; for seek_time=null, x=3 the reader sees 0, then 1, 3. Reordering the
            // constructor parameters would break this pairing.
            return VideoPlayerData(parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VideoPlayerData?> {
            return arrayOfNulls(size)
        }
    }
}
