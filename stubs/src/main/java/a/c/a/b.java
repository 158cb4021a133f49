// Stand-in for kotlin.jvm.functions.Function1 under its shrunk name a.c.a.b: a(p) runs it.
package a.c.a;

public interface b {
    Object a(Object p);
}
