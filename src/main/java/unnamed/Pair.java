/*
 * Mutable pair whose public fields callers read and overwrite directly.
 */
package unnamed;

public class Pair<K, V> {
    public K key;
    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
