// Stand-in for the Paper server API: the chat colours the plugin names, and the & and § helpers.
package org.bukkit;

public enum ChatColor {
    GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), RESET('r');

    /** The section sign that starts a colour or format code. */
    private static final char SECTION = '\u00a7';
    private static final String CODES = "0123456789abcdefklmnorx";

    private final String text;

    ChatColor(char code) {
        this.text = new String(new char[]{SECTION, code});
    }

    @Override
    public String toString() {
        return text;
    }

    /** Turns {@code alt} followed by a known code into a section-sign code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i + 1 < chars.length; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == alt && CODES.indexOf(code) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }

    /** The text without any section-sign codes. */
    public static String stripColor(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == SECTION && i + 1 < text.length()
                    && CODES.indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
