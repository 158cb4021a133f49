// Stand-in for kotlin.Pair under its shrunk name a.d_2: two values, as a.f.a(first, second)
// makes them (the "to" of an extra's name and value).
package a;

public final class d_2 {
    private final Object first;
    private final Object second;

    public d_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object a() {
        return first;
    }

    public Object b() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
