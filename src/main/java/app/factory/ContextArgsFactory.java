package app.factory;

import android.content.Context;

import binding.ValueFactory;
import provider.ValueProvider;

public final class ContextArgsFactory implements ValueFactory<ContextComponent> {
  private final ValueProvider<Context> contextProvider;

  private final ValueProvider<String> stringProvider;

  private final ValueProvider<Integer> intProvider;

  public ContextArgsFactory(ValueProvider<Context> contextProvider, ValueProvider<String> stringProvider,
      ValueProvider<Integer> intProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.intProvider = intProvider;
  }

  public static ContextArgsFactory create(ValueProvider<Context> contextProvider,
      ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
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
