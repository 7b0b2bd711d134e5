// Stand-in for Sable's SableCompanion: the ships of each level and the entities aboard them.
// Ships are a host setting (addShip, board); they sit in world space here, so no point lies in
// a ship's own plot and projectOutOfSubLevel finds none.
package dev.ryanhcode.sable.companion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private record Ship(Level level, UUID id, AABB bounds) implements SubLevelAccess {
        @Override public UUID getUniqueId() { return id; }
        @Override public BoundingBox3dc boundingBox() { return new BoundingBox3d(bounds); }
    }

    private final List<Ship> ships = new ArrayList<>();
    private final Map<Entity, UUID> aboard = new HashMap<>();

    private SableCompanion() {}

    public void addShip(Level level, UUID id, AABB bounds) { ships.add(new Ship(level, id, bounds)); }

    public void board(Entity entity, UUID shipId) { aboard.put(entity, shipId); }

    @Nullable
    public SubLevelAccess getContaining(Level level, Vec3 pos) {
        for (Ship s : ships) if (s.level() == level && s.bounds().contains(pos)) return s;
        return null;
    }

    @Nullable
    public SubLevelAccess getTrackingOrVehicleSubLevel(Entity entity) {
        UUID id = aboard.get(entity);
        for (Ship s : ships) if (s.id().equals(id)) return s;
        return null;
    }

    @Nullable
    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) { return null; }

    public Iterable<SubLevelAccess> getAllIntersecting(Level level, BoundingBox3dc box) {
        List<SubLevelAccess> out = new ArrayList<>();
        for (Ship s : ships) if (s.level() == level && s.bounds().intersects(box.toMojang())) out.add(s);
        return out;
    }
}
