/*
 * Parcelable wrapper for one Intent, written as SafeParcel field 1 and rebuilt by IntentCreator
 * through CREATOR.
 */
package app.rpc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IntentHolder extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntentHolder> CREATOR = new IntentCreator();
    Intent intent;

    public IntentHolder(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With the final argument false, a null intent writes no field at all, and IntentCreator
        // then reads the holder back with a null intent.
        SafeParcelWriter.writeParcelable(parcel, 1, this.intent, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public Intent getIntent() {
        return this.intent;
    }
}
