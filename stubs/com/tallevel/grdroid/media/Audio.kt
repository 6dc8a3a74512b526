/*
 * Stand-in for the maker's grdroid library (not published): an audio to play (id, title, stream
 * URL and image), as a push notification hands it to PlaybackService.
 */
package com.tallevel.grdroid.media

import android.os.Parcel
import android.os.Parcelable

class Audio(
    val id: String?,
    val titulo: String?,
    val url: String?,
    val imagen: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(titulo)
        parcel.writeString(url)
        parcel.writeString(imagen)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Audio> {
        override fun createFromParcel(parcel: Parcel): Audio = Audio(parcel)
        override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
    }
}
