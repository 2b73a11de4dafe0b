package veltevia.cmflutterplugin.cmsinfoc;

public final class NumberParser {
    public interface LineListener {
        void onLine(String str);
    }

    /**
     * Any unparsable input, including empty text or values past the short range, becomes 32767.
     */
    public static short parseShort(String str) {
        try {
            return Short.parseShort(str, 10);
        } catch (Exception e) {
            return Short.MAX_VALUE;
        }
    }

    /**
     * Values past the int range but valid as long are clamped to Integer.MAX_VALUE or
     * Integer.MIN_VALUE. Text that is not a number becomes 0.
     */
    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str, 10);
        } catch (Exception e) {
            try {
                long parseLong = Long.parseLong(str, 10);
                if (parseLong >= Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                if (parseLong <= Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }
                return (int) parseLong;
            } catch (Exception e0) {
                return 0;
            }
        }
    }
}
