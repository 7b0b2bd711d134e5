// Stand-in for FTB Chunks' FTBChunksAPI.
package dev.ftb.mods.ftbchunks.api;

public final class FTBChunksAPI {
    private static final API API = new API();

    private FTBChunksAPI() {}

    public static API api() { return API; }

    public static final class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        public ClaimedChunkManager getManager() { return manager; }
    }
}
