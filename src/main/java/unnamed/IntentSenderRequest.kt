/*
 * Holds an IntentSender together with an optional fill-in intent and a flag mask and values, and
 * can be carried in a Parcel. Instances come either from the Builder or from CREATOR, which
 * rebuilds them from a Parcel. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Обёртка над IntentSender, а также доп данные для запуска (fillInIntent,
 * flagsMask и flagsValues).
 */
@SuppressLint("BanParcelableUsage")
class IntentSenderRequest internal constructor(
    val intentSender: IntentSender,
    val fillInIntent: Intent?,
    val flagsMask: Int,
    val flagsValues: Int
) : Parcelable {
    /**
     * Reads the fields in write order. The IntentSender is asserted non-null, so a parcel with
     * null there throws, while a null fill-in intent is accepted.
     */
    internal constructor(parcel: Parcel) : this(
        parcel.readParcelable(IntentSender::class.java.classLoader)!!,
        parcel.readParcelable(Intent::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntentSenderRequest> {
            override fun createFromParcel(inParcel: Parcel): IntentSenderRequest {
                return IntentSenderRequest(inParcel)
            }

            override fun newArray(size: Int): Array<IntentSenderRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Билдер данных для IntentSenderRequest.
     */
    class Builder(private val intentSender: IntentSender) {

        private var fillInIntent: Intent? = null
        private var flagsMask = 0
        private var flagsValues = 0

        fun setFillInIntent(fillInIntent: Intent?): Builder {
            this.fillInIntent = fillInIntent
            return this
        }

        /**
         * Takes values before mask, the reverse of the constructor's order. Both default to 0 if
         * this is never called.
         */
        fun setFlags(values: Int, mask: Int): Builder {
            flagsValues = values
            flagsMask = mask
            return this
        }

        fun build(): IntentSenderRequest {
            return IntentSenderRequest(
                intentSender, fillInIntent, flagsMask, flagsValues
            )
        }
    }
}
