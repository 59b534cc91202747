package location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults used when a field is absent: field 1 true, field 2 50, field 3 0.0f, field 4
        // Long.MAX_VALUE, and field 5 Integer.MAX_VALUE.
        int validateObjectHeader = g3.b_2.z(parcel);
        boolean z = true;
        long j = 50;
        float f = 0.0f;
        long j2 = Long.MAX_VALUE;
        int i = Integer.MAX_VALUE;
        // Fields may arrive in any order. Each id maps to one constructor argument, and unlisted
        // ids are passed to g3.b_2.y.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = g3.b_2.s(parcel);
            switch (g3.b_2.l(readHeader)) {
                case 1:
                    z = g3.b_2.m(parcel, readHeader);
                    break;
                case 2:
                    j = g3.b_2.v(parcel, readHeader);
                    break;
                case 3:
                    f = g3.b_2.q(parcel, readHeader);
                    break;
                case 4:
                    j2 = g3.b_2.v(parcel, readHeader);
                    break;
                case 5:
                    i = g3.b_2.u(parcel, readHeader);
                    break;
                default:
                    g3.b_2.y(parcel, readHeader);
                    break;
            }
        }
        g3.b_2.k(parcel, validateObjectHeader);
        return new LocationRequestImpl(z, j, f, j2, i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LocationRequestImpl[i];
    }
}
