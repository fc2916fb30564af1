/*
 * Saved view state that carries a map of named Bundles alongside the parent's state, so callers
 * can store their own keyed entries. writeToParcel and the private Parcel constructor must stay in
 * step, because both use the same order: parent state, entry count, key array, then Bundle array.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View.BaseSavedState;

import androidx.collection.SimpleArrayMap;

public class ExtendableSavedState extends BaseSavedState {

  public final SimpleArrayMap<String, Bundle> states;

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    // The count is written first so the reader can size both arrays before it reads them.
    final int N = states.size();
    out.writeInt(N);
    // Keys and values are written as two parallel arrays.
    final String[] keys = new String[N];
    final Bundle[] values = new Bundle[N];
    for (int i = 0; i < N; i++) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(values, 0);
  }

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  private ExtendableSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    final int n = in.readInt();
    final String[] keys = new String[n];
    in.readStringArray(keys);
    final Bundle[] values = new Bundle[n];
    in.readTypedArray(values, Bundle.CREATOR);
    // Presized to n entries. Keys cannot repeat, because they were written from a map.
    states = new SimpleArrayMap<>(n);
    for (int i = 0; i < n; i++) {
      states.put(keys[i], values[i]);
    }
  }

  /**
   * ClassLoaderCreator lets the framework pass in the loader used to restore the parent's state.
   */
  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
          return new ExtendableSavedState(parcel, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
          // Without a loader, the parent reads its state with a null ClassLoader.
          return new ExtendableSavedState(parcel,null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };
}
