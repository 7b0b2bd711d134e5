// Stand-in for Sable's SubLevelAccess: one ship (a sub-level).
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import javax.annotation.Nullable;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

public interface SubLevelAccess {
    UUID getUniqueId();

    @Nullable
    BoundingBox3dc boundingBox();
}
