// Stand-in for kotlin.jvm.internal.Ref under its shrunk name a.c.b.k: holders that let a lambda
// change a local variable (b: an object in field a; a_2: a boolean in field a).
package a.c.b;

public final class k {
    private k() {
    }

    public static final class b {
        public Object a;
    }

    public static final class a_2 {
        public boolean a;
    }
}
