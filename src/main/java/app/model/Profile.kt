package app.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * A hearing profile: the 8-band audiogram of each ear (dB at AppUtils.frequencies), the ears that were
 * tested, a name, an icon and its creation date in seconds. Stored in the Room table `Profile`
 * (HearmoonDataBase_Impl); [id] is the row id (0 = not stored yet, -1 = the unmeasured placeholder).
 * Sent to the foreground service as a Parcelable extra.
 */
class Profile(
    leftValues: DoubleArray? = null,
    rightValues: DoubleArray? = null,
    var name: String = "",
    var imageId: Int = 0,
    var id: Long = 0,
    uuid: String? = null,
    var dateCreate: Long = System.currentTimeMillis() / 1000,
    var testedEars: TestedEars = TestedEars.BOTH,
    var deviceType: String = NAME_HEADSET,
) : Parcelable {
    var dbsLeft: DoubleArray? = leftValues
    var dbsRight: DoubleArray? = rightValues
    var uuid: String = uuid ?: UUID.randomUUID().toString()

    // The callers read the same fields under these names.
    var leftValues by this::dbsLeft
    var rightValues by this::dbsRight
    var leftThresholds by this::dbsLeft
    var rightThresholds by this::dbsRight
    var leftAudiogram by this::dbsLeft
    var rightAudiogram by this::dbsRight
    var iconIndex by this::imageId
    var createdAt by this::dateCreate

    enum class TestedEars { ONLY_LEFT, ONLY_RIGHT, BOTH }

    /** A copy with its own arrays; the id and uuid stay, so the copy names the same stored profile. */
    fun copyProfile(): Profile = Profile(
        dbsLeft?.clone(), dbsRight?.clone(), name, imageId, id, uuid, dateCreate, testedEars, deviceType
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDoubleArray(dbsLeft)
        dest.writeDoubleArray(dbsRight)
        dest.writeString(name)
        dest.writeInt(imageId)
        dest.writeLong(id)
        dest.writeString(uuid)
        dest.writeLong(dateCreate)
        dest.writeString(testedEars.name)
        dest.writeString(deviceType)
    }

    companion object {
        const val NAME_HEADSET = "HeadSet Name"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel) = Profile(
                parcel.createDoubleArray(), parcel.createDoubleArray(), parcel.readString()!!, parcel.readInt(),
                parcel.readLong(), parcel.readString(), parcel.readLong(), TestedEars.valueOf(parcel.readString()!!),
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<Profile>(size)
        }
    }
}
