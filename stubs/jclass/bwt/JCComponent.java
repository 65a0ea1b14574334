// Stand-in for the widget library's jclass.bwt package: base of the BWT components.
package jclass.bwt;

import jclass.base.TransientComponent;

public abstract class JCComponent extends TransientComponent {
}
