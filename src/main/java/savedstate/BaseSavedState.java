package savedstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/** A Parcelable saved state that keeps the state of its super class. */
public class BaseSavedState extends AbsSavedState {
  public BaseSavedState(Parcelable superState) {
    super(superState);
  }

  protected BaseSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
  }
}
