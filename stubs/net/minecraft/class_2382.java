package net.minecraft;

/** Stand-in for Minecraft's Vec3i (class_2382): three integer coordinates. */
public class class_2382 {
    protected int x, y, z;

    public class_2382(int x, int y, int z) {
        this.x = x; this.y = y; this.z = z;
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_2382 v)) return false;
        // A BlockPos and a Mutable at the same place are equal, as in the game.
        boolean sameKind = this instanceof class_2338 ? o instanceof class_2338 : o.getClass() == getClass();
        // Unlike the game's Vec3i, which equals any Vec3i with the same coordinates, a plain
        // class_2382 here never equals a class_2338 or another subclass.
        return sameKind && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
