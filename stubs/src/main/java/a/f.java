// Stand-in for kotlin.TuplesKt under its shrunk name a.f: a(first, second) is "first to second".
package a;

public final class f {
    private f() {
    }

    public static d_2 a(Object first, Object second) {
        return new d_2(first, second);
    }
}
