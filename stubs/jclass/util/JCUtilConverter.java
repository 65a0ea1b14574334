// Stand-in for the widget library's jclass.util package: string list conversion.
package jclass.util;

import java.util.Vector;

public class JCUtilConverter {
    /** Splits s at sep ('\' escapes the next character) and trims each part. */
    public static String[] toStringList(String s, char sep) {
        if (s == null) return null;
        Vector<String> v = new Vector<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                b.append(s.charAt(++i));
            } else if (c == sep) {
                v.add(b.toString().trim());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        v.add(b.toString().trim());
        return v.toArray(new String[0]);
    }
}
