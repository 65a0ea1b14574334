// Stand-in for the widget library's jclass.bwt package: base of the BWT containers.
package jclass.bwt;

import jclass.base.BaseComponent;

public class JCContainer extends BaseComponent {
}
