/*
 * Visitor pattern: accept returns the node type its Visitor is parameterized with.
 */
package generic;

public interface Visitable {

  interface VisitableNode extends Visitable {
  }

  interface Visitor<E extends VisitableNode> {
  }

  <E extends VisitableNode> E accept(Visitor<E> visitor);
}
