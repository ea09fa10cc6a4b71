/*
 * Callbacks a keypad uses to report each digit by current length, a deletion, and the finished
 * PIN, plus four state constants.
 */
package com.calrovia.gesturescreenlocker.pinlock;

public interface PinInputListener {
        public static final int STATE_IDLE = 0;
        public static final int STATE_ENTERING = 1;
        public static final int STATE_CONFIRMING = 3;
        public static final int STATE_ERROR = 4;

        void onDigit(int length);
        void onDelete();
        void onComplete(String pin);

}
