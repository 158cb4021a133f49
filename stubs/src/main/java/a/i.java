// Stand-in for kotlin.Unit under its shrunk name a.i, as some pages call it: the one value a
// function returns when it has nothing to return (i.a).
package a;

public final class i {
    public static final i a = new i();

    private i() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
