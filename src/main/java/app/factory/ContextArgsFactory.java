/*
 * Dagger-style factory that builds a ContextComponent from a Context, a String and an int. get()
 * pulls one value from each of its three providers on every call and hands them to newInstance, so
 * each call yields a new component. create wraps existing providers, and newInstance builds
 * directly from plain values.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ContextArgsFactory implements Factory<ContextComponent> {
  private final Provider<Context> contextProvider;

  private final Provider<String> stringProvider;

  private final Provider<Integer> intProvider;

  public ContextArgsFactory(Provider<Context> contextProvider, Provider<String> stringProvider,
      Provider<Integer> intProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.intProvider = intProvider;
  }

  public static ContextArgsFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<Integer> intProvider) {
    return new ContextArgsFactory(contextProvider, stringProvider, intProvider);
  }

  public static ContextComponent newInstance(Context context, String string, int i) {
    return new ContextComponent(context, string, i);
  }

  @Override
  public ContextComponent get() {
    return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
  }
}
