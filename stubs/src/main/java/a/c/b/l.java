// Stand-in for kotlin.jvm.internal.Reflection under its shrunk name a.c.b.l: a(Class) is the
// Kotlin class of a Java class, a(property reference) the property it describes.
package a.c.b;

import a.e.b;
import a.e.e;

public final class l {
    private l() {
    }

    public static b a(Class<?> jClass) {
        return new b(jClass);
    }

    public static e a(j reference) {
        return reference;
    }
}
