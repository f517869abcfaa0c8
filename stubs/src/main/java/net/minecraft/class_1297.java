/*
 * Every entity type gets the same fixed size here, height 0.5 and half width 0.3, where the game
 * takes dimensions from the type; eye height and the box follow from these.
 */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

// Stand-in of Minecraft for running the mod here (not the game's code): an entity: type, world, UUID, position and look, tags and removal.
public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    UUID uuid = UUID.randomUUID();
    double x, y, z;
    float yaw, pitch;
    class_243 velocity = class_243.field_1353;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    private final class_5819 random = new class_5819();
    public class_2561 customName;

    public class_1297(class_1299<?> type, class_1937 world) { this.type = type; this.world = world; }

    public class_1299<?> method_5864() { return type; }

    public class_1937 method_73183() { return world; }

    public UUID method_5667() { return uuid; }

    public String method_5845() { return uuid.toString(); }

    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31479() { return (int) Math.floor(z); }
    public float method_36454() { return yaw; }
    public float getPitch() { return pitch; }
    public float method_17682() { return 0.5f; }
    public double method_23320() { return y + method_17682() * 0.85; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void setLook(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }

    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public class_238 method_5829() {
        double w = 0.3;
        return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
    }

    public float method_5739(class_1297 other) { return (float) method_73189().method_1020(other.method_73189()).method_1033(); }

    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }

    public class_243 velocity() { return velocity; }

    public Set<String> method_5752() { return tags; }

    public boolean method_5765() { return false; }

    public boolean method_5782() { return false; }

    public boolean method_7325() { return false; }

    public boolean method_5805() { return !removed; }

    public boolean method_31481() { return removed; }

    public class_5819 method_59922() { return random; }

    public boolean method_16914() { return customName != null; }

    /**
     * Without a custom name, the name is the type's id string, not the game's translated type
     * name.
     */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(String.valueOf(type)); }

    public class_2561 method_5476() { return method_5477(); }

    /** Removes the entity from its world. */
    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world instanceof class_3218 w) w.removed(this);
    }

    public void method_5768(class_3218 world) { method_31472(); }

    @Override public String toString() { return type + " " + uuid + " at " + method_73189(); }
}
