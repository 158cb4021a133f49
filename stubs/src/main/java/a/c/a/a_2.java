// Stand-in for kotlin.jvm.functions.Function0 under its shrunk name a.c.a.a_2: a() runs it.
package a.c.a;

public interface a_2 {
    Object a();
}
