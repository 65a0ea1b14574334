// Stand-in for the widget library's jclass.util package: the sort order callback.
package jclass.util;

public interface JCSortInterface {
    /** True when a sorts after b. */
    boolean compare(Object a, Object b);
}
