// Stand-in for kotlin.jvm.functions.Function4 under its shrunk name a.c.a.c: a(p1, p2, p3, p4)
// runs it.
package a.c.a;

public interface c {
    Object a(Object p1, Object p2, Object p3, Object p4);
}
