/*
 * Rebuilds a SessionToken from a SafeParcel. The object header gives the end offset, and the loop
 * then reads field headers up to that offset, filling version, binder, session, active and
 * verified by their field numbers 1 to 5.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads back the fields SessionToken.writeToParcel writes, by field number. */
public class SessionTokenCreator implements Parcelable.Creator<SessionToken> {
  @Override
  public SessionToken createFromParcel(Parcel in) {
    int end = SafeParcelReader.validateObjectHeader(in);
    int version = 0;
    IBinder binder = null;
    ConnectionResult session = null;
    boolean active = false;
    boolean verified = false;
    // Fields may arrive in any order; a missing one keeps its default of 0, null or false, and a
    // repeated one keeps the last value read.
    while (in.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(in);
      switch (SafeParcelReader.getFieldId(header)) {
        case 1: version = SafeParcelReader.readInt(in, header); break;
        case 2: binder = SafeParcelReader.readIBinder(in, header); break;
        case 3: session = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR); break;
        case 4: active = SafeParcelReader.readBoolean(in, header); break;
        case 5: verified = SafeParcelReader.readBoolean(in, header); break;
        // Unknown field numbers are skipped by their recorded size, so extra fields do not stop
        // the read.
        default: SafeParcelReader.skipUnknownField(in, header);
      }
    }
    SafeParcelReader.ensureAtEnd(in, end);
    return new SessionToken(version, binder, session, active, verified);
  }

  @Override
  public SessionToken[] newArray(int size) {
    return new SessionToken[size];
  }
}
