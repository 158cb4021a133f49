// Stand-in for kotlin.jvm.internal.DefaultConstructorMarker under its shrunk name a.c.b.d: the
// unused last parameter of a constructor that takes defaults (always passed as null).
package a.c.b;

public final class d {
    private d() {
    }
}
