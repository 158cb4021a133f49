// Stand-in for kotlin.reflect.KClass under its shrunk name a.e.b: the Kotlin view of a Java class.
package a.e;

public final class b {
    private final Class<?> jClass;

    public b(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public String toString() {
        return "class " + jClass.getName();
    }
}
