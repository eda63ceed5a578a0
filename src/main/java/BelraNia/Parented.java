package BelraNia;

 /**
  * A parent component that can itself be given a parent, so components can nest.
  */
 interface Parented extends Parent {
/**
   * Set the parent component.
   *
  */
 void setParent(Parent parent);
}
