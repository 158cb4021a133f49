// Stand-in for kotlin.LazyKt under its shrunk name a.c_2: a(initializer) is lazy { }, a value
// that the initializer makes once, on the first a() of the answer, under a lock.
package a;

public final class c_2 {
    private c_2() {
    }

    public static b_2 a(final a.c.a.a_2 initializer) {
        return new b_2() {
            private final Object lock = new Object();
            private boolean done;
            private Object value;

            @Override
            public Object a() {
                synchronized (lock) {
                    if (!done) {
                        value = initializer.a();
                        done = true;
                    }
                    return value;
                }
            }
        };
    }
}
