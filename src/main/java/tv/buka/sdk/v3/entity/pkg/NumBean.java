/*
 * Wraps one int and converts it to a new Num holding that value.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Num;

public class NumBean {
    private int num;

    public Num toNum() {
        Num n = new Num();
        n.setValue(num);
        return n;
    }
}
