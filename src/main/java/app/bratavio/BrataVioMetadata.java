/*
 * Carries five long values that locate the photo and video parts of a motion photo file, plus the
 * photo's presentation time, and moves them through an Android Parcel. A Parcel stores values
 * without names, so the Parcel constructor and writeToParcel must keep the same field order.
 * equals, hashCode and toString all read the same five fields.
 */
package app.bratavio;

import X6.h_2;

import android.os.Parcel;
import android.os.Parcelable;

import s2.z_2;

/**
 * Metadata describing where the photo and video parts of a motion photo file lie.
 */
public final class BrataVioMetadata implements z_2.b_2 {
    /**
     * CREATOR rebuilds instances through the Parcel constructor. newArray only allocates an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<BrataVioMetadata> CREATOR = new Parcelable.Creator() {
        @Override
        public BrataVioMetadata createFromParcel(Parcel parcel) {
            return new BrataVioMetadata(parcel);
        }

        @Override
        public BrataVioMetadata[] newArray(int size) {
            return new BrataVioMetadata[size];
        }
    };
    public final long photoPresentationTimeUs;
    public final long videoSize;
    public final long videoStartPosition;

    /**
     * Reads the five longs in exactly the order writeToParcel writes them. Swapping any two reads
     * would silently mix up positions and sizes rather than fail.
     */
    public BrataVioMetadata(Parcel parcel) {
        this.photoStartPosition = parcel.readLong();
        this.photoSize = parcel.readLong();
        this.photoPresentationTimeUs = parcel.readLong();
        this.videoStartPosition = parcel.readLong();
        this.videoSize = parcel.readLong();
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
        // Compares with getClass rather than instanceof, so only an exact BrataVioMetadata can be
        // equal.
        if (obj == null || BrataVioMetadata.class != obj.getClass()) {
            return false;
        }
        BrataVioMetadata other = (BrataVioMetadata) obj;
        return this.photoStartPosition == other.photoStartPosition && this.photoSize == other.photoSize && this.photoPresentationTimeUs == other.photoPresentationTimeUs && this.videoStartPosition == other.videoStartPosition && this.videoSize == other.videoSize;
    }

    @Override
    public int hashCode() {
        // Folds the five fields in a fixed order, starting from 527 and multiplying by 31 at each
        // step. Int overflow wraps silently, and reordering the terms changes every hash.
        return ((((((((527 + h_2.b(this.photoStartPosition)) * 31) + h_2.b(this.photoSize)) * 31) + h_2.b(this.photoPresentationTimeUs)) * 31) + h_2.b(this.videoStartPosition)) * 31) + h_2.b(this.videoSize);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Motion photo metadata: photoStartPosition=");
        sb.append(this.photoStartPosition);
        sb.append(", photoSize=");
        sb.append(this.photoSize);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(this.photoPresentationTimeUs);
        sb.append(", videoStartPosition=");
        sb.append(this.videoStartPosition);
        sb.append(", videoSize=");
        sb.append(this.videoSize);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.photoStartPosition);
        parcel.writeLong(this.photoSize);
        parcel.writeLong(this.photoPresentationTimeUs);
        parcel.writeLong(this.videoStartPosition);
        parcel.writeLong(this.videoSize);
    }

    public final long photoStartPosition;

    public final long photoSize;

    /**
     * Values are stored as given, with no check that positions or sizes are non-negative.
     */
    public BrataVioMetadata(long photoStartPosition, long photoSize, long photoPresentationTimeUs, long videoStartPosition, long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimeUs = photoPresentationTimeUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }
}
