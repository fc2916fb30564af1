/*
 * Robolectric checks of three helpers. A factory builds a ContextComponent from three providers. A
 * measurement wrapper's calls reach the client that logs under the Measurement tag. A saved
 * state's bundles come back out of a Parcel.
 */
package app;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.AbsSavedState;

import app.factory.ContextArgsFactory;
import app.factory.ContextComponent;
import app.measure.MeasurementWrapper;
import app.state.ExtendableSavedState;

import com.google.android.gms.internal.measurement.t2_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
  @Test
  public void factoryBuildsComponentFromProviders() {
    Context context = RuntimeEnvironment.getApplication();
    ContextComponent component = ContextArgsFactory.create(() -> context, () -> "feria", () -> 7).get();
    assertEquals(context, component.context);
    // Joining both values checks them in one assertion: "feria" and 7 give "feria|7".
    assertEquals("feria|7", component.string + "|" + component.i);
  }

  @Test
  public void wrapperReachesItsDelegate() {
    MeasurementWrapper wrapper = new MeasurementWrapper(new t2_2());
    wrapper.logEvent("app", "scan", new Bundle());
    wrapper.setUserProperty("app", "fair", "Madrid");
    wrapper.setMeasurementEnabled(false);
    String logged = "";
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Measurement"))
      logged += item.msg + ";";
    // The expected log holds one entry per call, in the order made, each ended by a semicolon.
    assertEquals("event app scan Bundle[{}];property app fair=Madrid;enabled false;", logged);
  }

  @Test
  public void savedStateSurvivesParcel() {
    ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
    Bundle first = new Bundle();
    first.putInt("n", 1);
    state.states.put("b", first);
    state.states.put("a", new Bundle());
    Parcel parcel = Parcel.obtain();
    state.writeToParcel(parcel, 0);
    // Rewinding to 0 is needed so the read starts at the data just written.
    parcel.setDataPosition(0);
    ExtendableSavedState back = ExtendableSavedState.CREATOR.createFromParcel(parcel);
    // Both bundles come back, the empty one too.
    assertEquals(2, back.states.size());
    assertEquals(1, back.states.get("b").getInt("n"));
    assertEquals(AbsSavedState.EMPTY_STATE, back.getSuperState());
  }
}
