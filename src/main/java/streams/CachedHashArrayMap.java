/*
 * Memoizes the ArrayMap hash code and forgets it on every overridden mutator.
 */
package streams;

/**
 * Caches the hash code until the map is modified.
 *
 * @param <K> the key.
 * @param <V> the value.
 */
public final class CachedHashArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {

    private int cachedHash = 0;

    @Override
    public void clear() {
        cachedHash = 0;
        super.clear();
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed", so a map whose real hash is 0, such as an empty one,
        // recomputes on every call.
        if (cachedHash == 0) {
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }

    @Override
    public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> array) {
        // Every mutator clears the cache before delegating; any further mutator override must do
        // the same or hashCode would return a stale value.
        cachedHash = 0;
        super.putAll(array);
    }

    @Override
    public V removeAt(int index) {
        cachedHash = 0;
        return super.removeAt(index);
    }

    @Override
    public V setValueAt(int index, V value) {
        cachedHash = 0;
        return super.setValueAt(index, value);
    }

    @Override
    public V put(K key, V value) {
        cachedHash = 0;
        return super.put(key, value);
    }
}
