package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import s5.AppSession;
import v5.ParcelWriter;
import v5.ParcelableBase;

/**
 * Equality uses only the session and the interface; version, active and verified go into the
 * parcel but are ignored by equals.
 */
public class SessionToken extends ParcelableBase {
  private final int version;
  private IBinder binder;
  private boolean active;
  private AppSession session;
  private boolean verified;

  SessionToken(int version, IBinder binder, AppSession session, boolean active, boolean verified) {
    this.version = version;
    this.binder = binder;
    this.session = session;
    this.active = active;
    this.verified = verified;
  }

  @Override
  public boolean equals(Object o) {
    // A null argument fails instanceof, so it returns false before any field is read.
    if (!(o instanceof SessionToken)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    SessionToken other = (SessionToken) o;
    // session must be non-null here, or this throws NullPointerException.
    return session.equals(other.session) && getInterface().equals(other.getInterface());
  }

  public ServiceInterface getInterface() {
    return ServiceInterface.Stub.asInterface(binder);
  }

  public AppSession getSession() {
    return this.session;
  }

  public boolean getActive() {
    return active;
  }

  public boolean getVerified() {
    return verified;
  }

  /**
   * Android requires this public static CREATOR field to rebuild instances from a parcel.
   */
  public static final Parcelable.Creator<SessionToken> CREATOR = new SessionTokenCreator();

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Field numbers 1 to 5 must stay in step with what SessionTokenCreator reads.
    int startPos = ParcelWriter.beginHeader(out);
    ParcelWriter.writeInt(out, 1, version);
    ParcelWriter.writeBinder(out, 2, binder, false);
    ParcelWriter.writeParcelable(out, 3, getSession(), flags, false);
    ParcelWriter.writeBoolean(out, 4, getActive());
    ParcelWriter.writeBoolean(out, 5, getVerified());
    ParcelWriter.finishHeader(out, startPos);
  }
}
