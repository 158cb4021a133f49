// Stand-in for kotlin.reflect.KProperty under its shrunk name a.e.e: a property (only held here).
package a.e;

public interface e {
}
