package com.calrovia.gesturescreenlocker;

/**
 * The attribute arrays that the PIN and pattern views read by index; res/values/attrs.xml
 * declares them in that index order.
 */
public final class ThemeAttrs {

    public static final class StyleAttrs {
        public static final int[] PinLock = R.styleable.PinLock;
        public static final int[] Lock9View = R.styleable.Lock9View;
    }
}
