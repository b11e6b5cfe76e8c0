/*
 * Mutable holder of one int value, 0 until set.
 */
package tv.buka.sdk.entity;

public class Num {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
