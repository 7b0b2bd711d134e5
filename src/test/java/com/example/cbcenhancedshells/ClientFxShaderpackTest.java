package com.example.cbcenhancedshells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.cbcenhancedshells.client.PrototypeShellShaderManager;
import com.example.cbcenhancedshells.client.fx.ClientFx;
import com.example.cbcenhancedshells.client.fx.FxRenderTypes;
import com.example.cbcenhancedshells.network.PrototypeShellDetonationPayload;

import host.Host;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Iris counts as loaded here, which the shader manager reads once, so this needs its own JVM. */
class ClientFxShaderpackTest {
    static Host host;

    @BeforeAll
    static void boot() {
        // Boots with Iris counted as loaded.
        host = Host.boot("iris");
    }

    @Test
    void withIrisThePostShaderStaysOffAndThePlasmaStarIsDrawnAsGeometry() {
        // Effect 1 at tier 1, 12.5 on z, as ClientFxTest reads the same payload.
        PacketDistributor.sendToPlayer(host.player, new PrototypeShellDetonationPayload(0.5, 1, 12.5, 1, 1));
        host.tick(1);
        // Under Iris the shader never becomes available or holds detonations.
        assertFalse(PrototypeShellShaderManager.INSTANCE.isAvailable());
        assertFalse(PrototypeShellShaderManager.INSTANCE.hasActiveEffects());
        // The effect itself is still created.
        assertEquals(1, ClientFx.count());
        // With the shader on, the star itself is the shader's; without it the effect draws it.
        assertTrue(host.client.renderBuffers().bufferSource().frameVertices(FxRenderTypes.additiveTex(FxRenderTypes.TEX_GLOW)) > 0);
    }
}
