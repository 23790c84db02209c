/*
 * Little-endian packing helpers and a test for a single bit.
 */
package qualerex.com.ns108xalib;

/**
 * 小端字节序与位操作
 */
public class Utils {

    public static byte[] intToBytesLE(int value) {
        // Lowest byte first: 0x12345678 becomes 78 56 34 12.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short byteToShortLE(byte[] data) {
        // Reads only data[0] and data[1]; values above 0x7FFF come back negative, since the result
        // is a short.
        return (short) ((data[0] & 0xff) | ((data[1] & 0xff) << 8));
    }

    /**
     * number 的第 n 位（从 0 数起）是否为 1
     */
    public static boolean isIntNumberNBitONEInBinary(int number, int n) {
        // For number 5 (binary 101), n 2 gives true and n 1 gives false.
        return ((number >> n) & 1) == 1;
    }
}
