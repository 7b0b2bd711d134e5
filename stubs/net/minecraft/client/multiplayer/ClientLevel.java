// Stand-in for Minecraft's ClientLevel: the client's copy of the world it is in.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level.Storage storage) {
        super(true, storage);
    }

    @Override
    public List<LocalPlayer> players() {
        List<LocalPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof LocalPlayer p) out.add(p);
        return out;
    }
}
