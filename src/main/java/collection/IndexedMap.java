package collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A map that keeps its entries in insertion order and reaches them by index too. */
public class IndexedMap<K, V> extends LinkedHashMap<K, V> {
  public IndexedMap() {}

  public IndexedMap(int capacity) {
    super(capacity);
  }

  public K keyAt(int index) {
    return new ArrayList<>(keySet()).get(index);
  }

  public V valueAt(int index) {
    return get(keyAt(index));
  }
}
