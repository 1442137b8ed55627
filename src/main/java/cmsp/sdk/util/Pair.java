/*
 * Holds two values; its natural order compares the first values by their toString text, so a first
 * value of 10 sorts before 9, and compareTo throws ClassCastException for a non-Pair.
 */
package cmsp.sdk.util;

public class Pair<K, V> implements Comparable {
    private K first;
    private V second;

    @Override
    public int compareTo(Object o) {
        return compareFirst((Pair) o);
    }

    public K getFirst() {
        return first;
    }

    public V getSecond() {
        return second;
    }

    public Pair(K first, V second) {
        this.first = first;
        this.second = second;
    }

    public int compareFirst(Pair<K, V> that) {
        String thisF = getFirst().toString();
        String thatF = that.getFirst().toString();

        return thisF.compareTo(thatF);
    }
}
