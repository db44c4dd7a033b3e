/*
 * Tracks held keys as a bitmask and maps the several codes that can arrive for one key onto a
 * single value. pressKey and releaseKey set and clear bits through keyToBit, while normalizeKey
 * gives a canonical code for single key events.
 */
package unnamed;

public final class KeyInput {

    /**
     * Bits: 1 up, 2 down, 4 left, 8 right, 16 center; several can be set at once.
     */
    public static int pressedKeys = 0;

    public static void pressKey(int key) {
        pressedKeys |= keyToBit(key);
    }

    public static void releaseKey(int key) {
        pressedKeys &= ~keyToBit(key);
    }

    /**
     * Each direction and the center key accept three codes: a negative one, a digit character code
     * and a 5000x code. Anything else yields 0, so pressing or releasing it leaves pressedKeys
     * unchanged.
     */
    private static int keyToBit(int key) {

        switch (key) {
            default:
                return 0;
            case 50002:
            case -1: // 上
            case 50:
                return 1;
            case 50008:
            case -2: // 下
            case 56:
                return 2;
            case 50004:
            case -3: // 左
            case 52:
                return 4;
            case 50006:
            case -4: // 右
            case 54:
                return 8;
            case 50005:
            case -5: // 中
            case 53:
                return 16;
        }
    }

    /**
     * Directions and center collapse to -1..-5, '*' and -6 to -6, and number keys to their digit's
     * character code, e.g. 50001 → 49. '#' and -7 map to themselves, and unknown codes return 0.
     */
    public static int normalizeKey(int key) {

        switch (key) {
            default:
                return 0;
            case -1: // 上
            case 50:
            case 50002:
                return -1;
            case -2: // 下
            case 56:
            case 50008:
                return -2;
            case -3: // 左
            case 52:
            case 50004:
                return -3;
            case -4: // 右
            case 54:
            case 50006:
                return -4;
            case -5: // 中
            case 53:
            case 50005:
                return -5;
            case 42: // * (星号)
            case -6:
                return -6;
            case -7:
                return -7;
            case 35: // # (井号)
                return 35;
            case 48: // 0
            case 50000:
                return 48;
            case 49:
            case 50001:
                return 49;
            case 51:
            case 50003:
                return 51;
            case 55:
            case 50007:
                return 55;
            case 57:
            case 50009:
                return 57;
        }
    }
}
