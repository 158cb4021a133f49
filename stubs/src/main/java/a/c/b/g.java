// Stand-in for kotlin.jvm.internal.Lambda under its shrunk name a.c.b.g: the base of a function
// object, made with the number of its parameters.
package a.c.b;

public abstract class g {
    private final int arity;

    protected g(int arity) {
        this.arity = arity;
    }
}
