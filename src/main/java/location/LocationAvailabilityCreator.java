package location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationAvailabilityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults apply when a field is absent: fields 1 and 2 default to 1, and fields 3 and 4
        // default to -1. Field 1 is the first constructor argument and field 2 the second.
        long j = -1;
        int validateObjectHeader = g3.b_2.z(parcel);
        int i = 1;
        int i2 = 1;
        long j2 = -1;
        // Reads field headers until the end position taken from the object header. Unlisted field
        // ids are passed to g3.b_2.y.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = g3.b_2.s(parcel);
            switch (g3.b_2.l(readHeader)) {
                case 1:
                    i2 = g3.b_2.u(parcel, readHeader);
                    break;
                case 2:
                    i = g3.b_2.u(parcel, readHeader);
                    break;
                case 3:
                    j = g3.b_2.v(parcel, readHeader);
                    break;
                case 4:
                    j2 = g3.b_2.v(parcel, readHeader);
                    break;
                default:
                    g3.b_2.y(parcel, readHeader);
                    break;
            }
        }
        g3.b_2.k(parcel, validateObjectHeader);
        return new LocationAvailabilityImpl(i2, i, j, j2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LocationAvailabilityImpl[i];
    }
}
