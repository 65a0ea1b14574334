// Stand-in for the widget library's jclass.util package: the default sort comparison.
package jclass.util;

import java.util.Date;

public class JCqsort {
    /** True when a sorts after b: by si when given, else null lowest, numbers and dates by value, the rest as text. */
    public static boolean gt(Object a, Object b, JCSortInterface si) {
        if (si != null) return si.compare(a, b);
        if (a == null || b == null) return a != null;
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() > ((Number) b).doubleValue();
        if (a instanceof Date && b instanceof Date) return ((Date) a).getTime() > ((Date) b).getTime();
        return String.valueOf(a).compareTo(String.valueOf(b)) > 0;
    }
}
