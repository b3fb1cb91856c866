/*
 * Holds a float capture frame rate and an int layer count from an smta box and passes them through
 * an Android Parcel. Both the Parcel constructor and writeToParcel handle the float first, then
 * the int. Equality, hashing and toString use both fields.
 */
package app.bratavio;

import X6.c_2;

import android.os.Parcel;
import android.os.Parcelable;

import s2.z_2;

/**
 * Capture frame rate and SVC temporal layer count from an smta box.
 */
public final class SmtaMetadata implements z_2.b_2 {
    public static final Parcelable.Creator<SmtaMetadata> CREATOR = new Parcelable.Creator() {
        @Override
        public SmtaMetadata createFromParcel(Parcel parcel) {
            return new SmtaMetadata(parcel);
        }

        @Override
        public SmtaMetadata[] newArray(int size) {
            return new SmtaMetadata[size];
        }
    };
    public final float captureFrameRate;

    /**
     * Must read the float before the int, mirroring writeToParcel.
     */
    public SmtaMetadata(Parcel parcel) {
        this.captureFrameRate = parcel.readFloat();
        this.svcTemporalLayerCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SmtaMetadata.class != obj.getClass()) {
            return false;
        }
        SmtaMetadata other = (SmtaMetadata) obj;
        // Floats are compared with ==, so a NaN rate never equals itself and 0.0f equals -0.0f.
        return this.captureFrameRate == other.captureFrameRate && this.svcTemporalLayerCount == other.svcTemporalLayerCount;
    }

    @Override
    public int hashCode() {
        // The count is added raw after the float term, so equal rates with counts 2 and 3 give
        // hashes exactly one apart.
        return ((527 + c_2.a(this.captureFrameRate)) * 31) + this.svcTemporalLayerCount;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("smta: captureFrameRate=");
        sb.append(this.captureFrameRate);
        sb.append(", svcTemporalLayerCount=");
        sb.append(this.svcTemporalLayerCount);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.captureFrameRate);
        parcel.writeInt(this.svcTemporalLayerCount);
    }

    public final int svcTemporalLayerCount;

    /**
     * No range check is made; any rate and count are stored.
     */
    public SmtaMetadata(float captureFrameRate, int svcTemporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.svcTemporalLayerCount = svcTemporalLayerCount;
    }
}
