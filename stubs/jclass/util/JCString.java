// Stand-in for the widget library's jclass.util package: text with colour, font, underline, link and image markup.
package jclass.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.lang.reflect.Field;
import java.util.Vector;

public class JCString {
    private static final Vector<Image> images = new Vector<>();
    private static final int NL = 0, UL = 1, NOUL = 2, DCOLOR = 3, DFONT = 4, HREF = 5, NOHREF = 6;
    private final Vector<Object> items = new Vector<>();
    private final Vector<Object[]> links = new Vector<>();

    private static final class Tag {
        final int kind;
        final String value;
        Tag(int kind, String value) { this.kind = kind; this.value = value; }
    }

    public JCString() {
    }

    public JCString(String s) {
        add(s);
    }

    /** Appends a String (split at '\n'), a Color, a Font or an Image; null is ignored. */
    public void add(Object o) {
        if (o instanceof String) {
            String s = (String) o;
            for (int i; (i = s.indexOf('\n')) >= 0; s = s.substring(i + 1)) {
                add(s.substring(0, i));
                items.add(new Tag(NL, null));
            }
            if (s.length() > 0) items.add(s);
        } else if (o != null) {
            items.add(o);
        }
    }

    public static int registerImage(Image img) {
        synchronized (images) {
            images.add(img);
            return images.size();
        }
    }

    /** Builds a JCString from markup: [TAG] or [TAG=value], case-insensitive; '\' escapes the next character. */
    public static JCString parse(Component c, String m) {
        if (m == null) return null;
        JCString s = new JCString();
        StringBuilder b = new StringBuilder();
        m = m.trim();
        for (int i = 0; i < m.length(); i++) {
            char ch = m.charAt(i);
            int e;
            if (ch == '\\' && i + 1 < m.length()) {
                ch = m.charAt(++i);
                b.append(ch == 'n' ? '\n' : ch);
            } else if (ch == '[' && (e = m.indexOf(']', i)) > 0) {
                s.add(b.toString());
                b.setLength(0);
                s.tag(m.substring(i + 1, e));
                i = e;
            } else {
                b.append(ch);
            }
        }
        s.add(b.toString());
        return s;
    }

    private void tag(String t) {
        int e = t.indexOf('=');
        String n = (e < 0 ? t : t.substring(0, e)).trim().toUpperCase(), v = e < 0 ? "" : t.substring(e + 1).trim();
        switch (n) {
            case "UL": case "UNDERLINE": items.add(new Tag(UL, null)); break;
            case "/UL": case "/UNDERLINE": items.add(new Tag(NOUL, null)); break;
            case "HREF": items.add(new Tag(HREF, v)); break;
            case "/HREF": items.add(new Tag(NOHREF, null)); break;
            case "NEWLINE": items.add(new Tag(NL, null)); break;
            case "DEFAULT_COLOR": items.add(new Tag(DCOLOR, null)); break;
            case "DEFAULT_FONT": items.add(new Tag(DFONT, null)); break;
            case "RESET": tag("DEFAULT_COLOR"); tag("DEFAULT_FONT"); tag("/UL"); break;
            case "COLOR":
                if (v.equalsIgnoreCase("default")) tag("DEFAULT_COLOR");
                else add(color(v));
                break;
            case "FONT":
                if (v.equalsIgnoreCase("default")) tag("DEFAULT_FONT");
                else add(Font.decode(v));
                break;
            case "IMAGE": case "IMG":
                try {
                    add(images.get(Integer.parseInt(v) - 1));
                } catch (RuntimeException x) {
                }
                break;
            default:
        }
    }

    private static Color color(String v) {
        try {
            if (v.startsWith("#")) return Color.decode(v);
            String[] p = v.split("-");
            if (p.length == 3) return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (RuntimeException x) {
            return null;
        }
        if (v.equalsIgnoreCase("lightBlue")) return new Color(173, 216, 230);
        for (Field f : Color.class.getFields()) {
            try {
                if (f.getType() == Color.class && f.getName().equalsIgnoreCase(v)) return (Color) f.get(null);
            } catch (IllegalAccessException x) {
            }
        }
        return null;
    }

    /** The plain text: text runs joined, line breaks as '\n'. */
    public String getString() {
        StringBuilder b = new StringBuilder();
        for (Object o : items) {
            if (o instanceof String) b.append(o);
            else if (o instanceof Tag && ((Tag) o).kind == NL) b.append('\n');
        }
        return b.toString();
    }

    public String toString() {
        return getString();
    }

    /** The link target of the run drawn last at (x, y), or null. */
    public String getURL(int x, int y) {
        for (Object[] l : links) {
            if (((Rectangle) l[0]).contains(x, y)) return (String) l[1];
        }
        return null;
    }

    /** Per line {width, ascent, descent}. */
    private Vector<int[]> lines(Component c, Font f0) {
        Vector<int[]> ls = new Vector<>();
        Font f = f0;
        FontMetrics fm = c.getFontMetrics(f);
        int[] l = {0, fm.getAscent(), fm.getDescent()};
        for (Object o : items) {
            if (o instanceof Font || o instanceof Tag && ((Tag) o).kind == DFONT) {
                f = o instanceof Font ? (Font) o : f0;
            } else if (o instanceof String) {
                fm = c.getFontMetrics(f);
                l[0] += fm.stringWidth((String) o);
                l[1] = Math.max(l[1], fm.getAscent());
                l[2] = Math.max(l[2], fm.getDescent());
            } else if (o instanceof Image) {
                l[0] += Math.max(0, ((Image) o).getWidth(c));
                l[1] = Math.max(l[1], ((Image) o).getHeight(c));
            } else if (o instanceof Tag && ((Tag) o).kind == NL) {
                ls.add(l);
                fm = c.getFontMetrics(f);
                l = new int[] {0, fm.getAscent(), fm.getDescent()};
            }
        }
        ls.add(l);
        return ls;
    }

    public Dimension getSize(Component c, Font defaultFont) {
        Dimension d = new Dimension();
        for (int[] l : lines(c, defaultFont)) {
            d.width = Math.max(d.width, l[0]);
            d.height += l[1] + l[2];
        }
        return d;
    }

    /** Draws into area with g's font and colour as defaults; each line aligned 0 left, 1 centre, 2 right. */
    public void draw(Component c, Graphics g, Rectangle area, int horizontalAlign) {
        Font f0 = g.getFont(), f = f0;
        Color c0 = g.getColor(), col = c0;
        Vector<int[]> ls = lines(c, f0);
        links.clear();
        int li = 0, y = area.y;
        int[] l = ls.get(0);
        int x = area.x + (area.width - l[0]) * horizontalAlign / 2;
        boolean ul = false;
        String href = null;
        for (Object o : items) {
            int w = 0;
            if (o instanceof String) {
                g.setFont(f);
                g.setColor(col);
                w = g.getFontMetrics().stringWidth((String) o);
                g.drawString((String) o, x, y + l[1]);
                if (ul || href != null) g.drawLine(x, y + l[1] + 1, x + w - 1, y + l[1] + 1);
            } else if (o instanceof Image) {
                Image i = (Image) o;
                w = Math.max(0, i.getWidth(c));
                g.drawImage(i, x, y + l[1] - Math.max(0, i.getHeight(c)), c);
            } else if (o instanceof Color) {
                col = (Color) o;
            } else if (o instanceof Font) {
                f = (Font) o;
            } else {
                Tag t = (Tag) o;
                switch (t.kind) {
                    case NL:
                        y += l[1] + l[2];
                        l = ls.get(++li);
                        x = area.x + (area.width - l[0]) * horizontalAlign / 2;
                        break;
                    case UL: ul = true; break;
                    case NOUL: ul = false; break;
                    case DCOLOR: col = c0; break;
                    case DFONT: f = f0; break;
                    case HREF: href = t.value; break;
                    default: href = null;
                }
            }
            if (href != null && w > 0) links.add(new Object[] {new Rectangle(x, y, w, l[1] + l[2]), href});
            x += w;
        }
        g.setFont(f0);
        g.setColor(c0);
    }
}
