/*
 * Models a question with an id, text, integer type and a mutable list of answers, where each
 * answer carries a checked flag. Both classes are Parcelable, so they can travel through a Parcel.
 * The read order in the Parcel constructors must match the write order in writeToParcel: id,
 * question, type, then the answer list. DriverQuestion is another name for the same class.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class InterviewQuestionModel(val id: String, val question: String, val type: Int, var answers: MutableList<InterviewAnswerModel> = ArrayList()) : Parcelable {
    /**
     * A null string read back becomes an empty string. The answers default list is then replaced
     * in the constructor body.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt()) {
        // The nested class's loader lets each stored answer be rebuilt as an InterviewAnswerModel.
        answers = parcel.readArrayList(InterviewAnswerModel::class.java.classLoader) as ArrayList<InterviewAnswerModel>
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
        parcel.writeInt(type)
        parcel.writeList(answers)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InterviewQuestionModel> {
        override fun createFromParcel(parcel: Parcel): InterviewQuestionModel {
            return InterviewQuestionModel(parcel)
        }

        override fun newArray(size: Int): Array<InterviewQuestionModel?> {
            return arrayOfNulls(size)
        }
    }

    class InterviewAnswerModel(val answer: String, var is_checked: Boolean = false) : Parcelable {
        /**
         * The checked flag travels as a byte, 1 or 0, and any nonzero byte reads back as true.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readByte() != 0.toByte())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(answer)
            parcel.writeByte(if (is_checked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<InterviewAnswerModel> {
            override fun createFromParcel(parcel: Parcel): InterviewAnswerModel {
                return InterviewAnswerModel(parcel)
            }

            override fun newArray(size: Int): Array<InterviewAnswerModel?> {
                return arrayOfNulls(size)
            }
        }

    }
}

typealias DriverQuestion = InterviewQuestionModel
