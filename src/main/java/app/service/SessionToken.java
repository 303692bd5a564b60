/*
 * A parcelable record of a connection result, a binder for an account accessor and two flags,
 * written with SafeParcelWriter field ids 1 to 5. Two tokens are equal when their sessions are
 * equal and the interfaces made from their binders are equal.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class SessionToken extends AbstractSafeParcelable {
  private final int version;
  private IBinder binder;
  private boolean active;
  private ConnectionResult session;
  private boolean verified;

  SessionToken(int version, IBinder binder, ConnectionResult session, boolean active, boolean verified) {
    this.version = version;
    this.binder = binder;
    this.session = session;
    this.active = active;
    this.verified = verified;
  }

  @Override
  public boolean equals(Object o) {
    // The type check comes first, so null and other types return false before the identity check
    // is reached.
    if (!(o instanceof SessionToken)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    SessionToken other = (SessionToken) o;
    return session.equals(other.session) && getInterface().equals(other.getInterface());
  }

  /** From the session alone, which equal tokens share. */
  @Override
  public int hashCode() {
    return session.hashCode();
  }

  public IAccountAccessor getInterface() {
    // Builds the interface from the binder on each call; asInterface returns a local object in the
    // same process or a proxy otherwise.
    return IAccountAccessor.Stub.asInterface(binder);
  }

  public ConnectionResult getSession() {
    return this.session;
  }

  public boolean getActive() {
    return active;
  }

  public boolean getVerified() {
    return verified;
  }

  public static final Parcelable.Creator<SessionToken> CREATOR = new SessionTokenCreator();

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Field ids 1 to 5 mark version, binder, session, active and verified in the parcel; a reader
    // such as the one behind CREATOR finds values by these ids, so changing one changes the parcel
    // format.
    int startPos = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeInt(out, 1, version);
    SafeParcelWriter.writeIBinder(out, 2, binder, false);
    SafeParcelWriter.writeParcelable(out, 3, getSession(), flags, false);
    SafeParcelWriter.writeBoolean(out, 4, getActive());
    SafeParcelWriter.writeBoolean(out, 5, getVerified());
    // finishObjectHeader writes the object's total size at startPos so a reader can skip the whole
    // object.
    SafeParcelWriter.finishObjectHeader(out, startPos);
  }
}
