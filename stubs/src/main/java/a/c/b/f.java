// Stand-in for kotlin.jvm.internal.Intrinsics under its shrunk name a.c.b.f: a(value, name)
// checks that an expression is not null, b(value, name) that a parameter is not null, and
// a(x, y) is Kotlin's ==.
package a.c.b;

public final class f {
    private f() {
    }

    public static void a(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static void b(Object value, String parameter) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter specified as non-null is null: " + parameter);
        }
    }

    public static boolean a(Object x, Object y) {
        return x == null ? y == null : x.equals(y);
    }
}
