package lib.codec.hex;

public class HexUtils {

    /** Two hex digits a byte: {0x0a, (byte) 0xff} gives "0aff". */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
