/*
 * Rebuilds a LocationRequestImpl from a SafeParcel. createFromParcel takes the object's end
 * position from its header, reads fields by id until it reaches that end, checks that it stopped
 * exactly there, and passes the five values to the constructor. newArray backs array reads of the
 * same type.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields are flag true, interval 50, displacement 0, and the type
        // maximum for expiration and update count. A parcel carrying only field 5 with value 1
        // therefore gives (true, 50, 0.0f, Long.MAX_VALUE, 1).
        boolean flag = true;
        long interval = 50;
        float smallestDisplacement = 0.0f;
        long expiration = Long.MAX_VALUE;
        int numUpdates = Integer.MAX_VALUE;
        // Fields may arrive in any order. Each id maps to one constructor argument, and unlisted
        // ids are passed to SafeParcelReader.skipUnknownField.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    interval = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    smallestDisplacement = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 4:
                    expiration = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    numUpdates = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The loop stops once the position reaches end; this check catches a last field that ran
        // past it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationRequestImpl(flag, interval, smallestDisplacement, expiration, numUpdates);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequestImpl[size];
    }
}
