// Stand-in for the widget library's jclass.base package: the layer between BaseComponent and the BWT components.
package jclass.base;

public abstract class TransientComponent extends BaseComponent {
}
