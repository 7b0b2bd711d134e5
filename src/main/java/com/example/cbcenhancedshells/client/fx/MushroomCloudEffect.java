package com.example.cbcenhancedshells.client.fx;

import com.example.cbcenhancedshells.NukeFxProfile;

// SKELETON: to be completed (issue 5).
public class MushroomCloudEffect extends FxEffect {
    public MushroomCloudEffect(double x, double y, double z, NukeFxProfile profile) {
        super(x, y, z, 600, 1L);
    }

    @Override
    public void render(FxContext ctx) {}
}
