/*
 * Mutable box holding a single T value that callers can read and replace.
 */
package unnamed;

public class Holder<T> {
    private T value;

    public Holder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
