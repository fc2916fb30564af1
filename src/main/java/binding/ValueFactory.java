package binding;

import provider.ValueProvider;

public interface ValueFactory<T> extends ValueProvider<T> {}
