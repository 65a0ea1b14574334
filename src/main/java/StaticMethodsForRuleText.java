import java.awt.FontMetrics;

/**
 * Words for object types and line wrapping of JCString markup for rule and message texts.
 */
public class StaticMethodsForRuleText {
    /**
     * Markup switching to the bold font (Util.getBoldFont()).
     */
    public static final String VIOLATION_FONT = "[FONT=Dialog-bold-" + Util.getDefaultFontSize() + "]";

    static String getObjectTypeName(int type, boolean startOfSentence) {
        String s;
        switch (type) {
        case 20: s = "thread"; break;
        case 18: s = "mutex"; break;
        case 19: s = "condition variable"; break;
        case 21: s = "key"; break;
        case 22: s = "read-write lock"; break;
        case -8: s = "system"; break;
        default: s = "object"; break;
        }
        return startOfSentence ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
    }

    /**
     * E.g. "Mutexes", "Condition Variables".
     */
    static String getObjectTypeNamePlural(int type) {
        String s = getObjectTypeName(type, true);
        int sp = s.indexOf(' ');
        if (sp > 0)
            s = s.substring(0, sp + 1) + Character.toUpperCase(s.charAt(sp + 1)) + s.substring(sp + 2);
        return s + (s.endsWith("x") ? "es" : "s");
    }

    /**
     * The word the default names of objects of the type begin with (BaseData.typeName(true)).
     */
    static String getObjectTypePrefix(int type) {
        switch (type) {
        case 20: return "thread";
        case 18: return "mutex";
        case 19: return "cond";
        case 21: return "key";
        case 22: return "lock";
        case -8: return "system";
        }
        return "";
    }

    /**
     * Inserts line breaks into sb so that no line is wider than width: characters when the metrics
     * are null, else pixels measured with fm1 and, after a [DEFAULT_FONT] tag, fm2. Lines break at
     * the last space; longer words are cut. Markup tags take no width and are never split.
     */
    static void wrapLine(StringBuffer sb, int width, FontMetrics fm1, FontMetrics fm2) {
        FontMetrics fm = fm1;
        int lineWidth = 0;
        int space = -1;
        int widthAfterSpace = 0;
        for (int i = 0; i < sb.length(); i++) {
            int start = i;
            char c = sb.charAt(i);
            if (c == '\\' && i + 1 < sb.length()) {
                c = sb.charAt(++i);
            } else if (c == '[') {
                int end = sb.indexOf("]", i);
                if (end > 0) {
                    if (sb.substring(i, end + 1).equalsIgnoreCase("[DEFAULT_FONT]"))
                        fm = fm2;
                    i = end;
                    continue;
                }
            }
            if (c == '\n') {
                lineWidth = 0;
                space = -1;
                continue;
            }
            int cw = fm == null ? 1 : fm.charWidth(c);
            if (c == ' ' && start == i && lineWidth + cw > width) {
                sb.setCharAt(i, '\n');
                lineWidth = 0;
                space = -1;
                continue;
            }
            if (lineWidth + cw > width && lineWidth > 0) {
                if (space >= 0) {
                    sb.setCharAt(space, '\n');
                    lineWidth -= widthAfterSpace;
                    space = -1;
                }
                if (lineWidth + cw > width && lineWidth > 0) {
                    sb.insert(start, '\n');
                    i++;
                    lineWidth = 0;
                }
            }
            lineWidth += cw;
            if (c == ' ' && start == i) {
                space = i;
                widthAfterSpace = lineWidth;
            }
        }
    }
}
