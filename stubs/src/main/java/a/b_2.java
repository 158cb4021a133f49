// Stand-in for kotlin.Lazy under its shrunk name a.b_2: a value made on first use and kept (a()
// is getValue).
package a;

public interface b_2 {
    Object a();
}
