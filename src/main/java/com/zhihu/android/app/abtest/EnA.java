/*
 * Deprecated Bes subclass that also implements GI. getValue returns 511, getBValue returns 301,
 * and gE hands out a fixed int table.
 */
package com.zhihu.android.app.abtest;

import com.zhihu.android.app.util.Bes;
import com.zhihu.android.app.util.GI;

@Deprecated
public class EnA extends Bes implements GI {

    // D Value
    @SuppressWarnings("unused")
    private final int valueD = 511;
    // B Value
    @SuppressWarnings("all")
    private final int valueB = 301;

    @Override
    protected int getValue() {
        return 511;
    }

    public int getBValue() {
        return 301;
    }

    /**
     * gE returns this array itself, so a caller that changes an element changes it for later calls
     * on the same instance.
     */
    private int[] table = new int[]{290, 434, 520, 311, 487, 24, 539, 122, 110, 524, 312, 151, 25, 301, 549, 610, 304, 611, 22, 567, 511, 433, 511, 273, 584, 295, 457, 511, 498, 10, 571, 511, 539, 21, 310, 121};

    @Override
    public int[] gE() {
        return this.table;
    }
}
