/*
 * Thin pass-through that forwards event logging, user-property setting and the measurement switch
 * to a t2_2 delegate. setUserProperty always passes true as the extra fourth argument.
 */
package app.measure;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;

public class MeasurementWrapper {
  private final t2_2 delegate;

  public MeasurementWrapper(t2_2 delegate) {
    this.delegate = delegate;
  }

  public void logEvent(String source, String name, Bundle params) {
    delegate.G(source, name, params);
  }

  public void setUserProperty(String source, String name, Object value) {
    delegate.e(source, name, value, true);
  }

  public final void setMeasurementEnabled(boolean measurementEnabled) {
    delegate.d(measurementEnabled);
  }
}
