// Stand-in for kotlin.jvm.internal.PropertyReference1Impl under its shrunk name a.c.b.j: the
// reference to a property (its owner class, name and JVM getter signature) that a delegated
// property is described by.
package a.c.b;

import a.e.b;
import a.e.e;

public class j implements e {
    private final b owner;
    private final String name;
    private final String signature;

    public j(b owner, String name, String signature) {
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "property " + name + " of " + owner + " (" + signature + ")";
    }
}
