/*
 * Reads an IntentHolder from a parcel in the SafeParcel layout written by
 * IntentHolder.writeToParcel, where the Intent is field 1. The object header gives the end
 * position, and fields are read up to it. ensureAtEnd then checks that reading stopped exactly at
 * that end.
 */
package app.rpc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntentCreator implements Parcelable.Creator<IntentHolder> {
    @Override
    public final IntentHolder createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // If field 1 never appears, the holder is built with a null intent.
        Intent intent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // only field 1 (the intent) is read; anything else is skipped
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                intent = SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new IntentHolder(intent);
    }

    @Override
    public final IntentHolder[] newArray(int size) {
        return new IntentHolder[size];
    }

}
