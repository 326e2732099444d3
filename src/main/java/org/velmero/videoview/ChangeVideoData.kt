/*
 * Holds an optional position and size as four nullable integers, and implements Parcelable by hand
 * so it can travel in a Parcel. writeToParcel writes x, y, width and height in that order. Each
 * field is a presence flag: 0 when null, or 1 followed by the value. The nested Creator reads the
 * same flags in the same order to rebuild the object, so any change to one side must be matched on
 * the other.
 */
package org.velmero.videoview

import android.os.Parcel
import android.os.Parcelable

data class ChangeVideoData(
        val x: Int? = null,
        val y: Int? = null,
        val width: Int? = null,
        val height: Int? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeVideoData> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null field costs one int and a set field costs two; for example x=5, y=null, width=8,
        // height=null writes 1, 5, 0, 1, 8, 0.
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
    }

    class Creator : Parcelable.Creator<ChangeVideoData> {
        override fun createFromParcel(parcel: Parcel): ChangeVideoData {
            // Any nonzero flag counts as present, and only then is the value int read; skipping
            // that check would shift every later field onto the wrong int.
            val hasX = parcel.readInt()
            val x: Int?
            if (hasX == 0) {
                x = null
            } else {
                x = parcel.readInt()
            }
            val hasY = parcel.readInt()
            val y: Int?
            if (hasY == 0) {
                y = null
            } else {
                y = parcel.readInt()
            }
            val hasWidth = parcel.readInt()
            val width: Int?
            if (hasWidth == 0) {
                width = null
            } else {
                width = parcel.readInt()
            }
            val hasHeight = parcel.readInt()
            val height: Int?
            if (hasHeight == 0) {
                height = null
            } else {
                height = parcel.readInt()
            }
            return ChangeVideoData(x, y, width, height)
        }

        override fun newArray(size: Int): Array<ChangeVideoData?> {
            return arrayOfNulls(size)
        }
    }
}
