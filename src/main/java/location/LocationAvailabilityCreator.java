/*
 * Rebuilds a LocationAvailabilityImpl from a SafeParcel read through SafeParcelReader.
 * createFromParcel takes the object's end position from its header, fills four locals by field id,
 * checks that reading stopped exactly at that end, and passes the values to the constructor.
 * newArray backs array reads of the same type.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationAvailabilityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults for absent fields are 1 for both statuses and -1 for both longs. For example, a
        // parcel holding only field 2 with value 3 gives cellStatus 1, wifiStatus 3, and -1 for
        // the other two.
        long elapsedRealtimeNs = -1;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int wifiStatus = 1;
        int cellStatus = 1;
        long locationStatus = -1;
        // Reads field headers until the end position taken from the object header. Unlisted field
        // ids are passed to SafeParcelReader.skipUnknownField.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    cellStatus = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    wifiStatus = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    elapsedRealtimeNs = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    locationStatus = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The loop stops once the position reaches end; this check catches a last field that ran
        // past it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field ids 1 to 4 map in order to the four constructor arguments.
        return new LocationAvailabilityImpl(cellStatus, wifiStatus, elapsedRealtimeNs, locationStatus);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationAvailabilityImpl[size];
    }
}
