// Stand-in for the processor engine API, written for this project; not the engine itself.
package net.sf.saxon.style;

/**
 * Stand-in for the engine's declaration of a stylesheet component: nothing of it is read here.
 */
public class ComponentDeclaration {
}
