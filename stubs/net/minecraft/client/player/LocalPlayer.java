// Stand-in for the game's player: position, yaw, and whether it is in lava or under water.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;

public class LocalPlayer {
    private double x, y, z;
    private float yRot;
    /**
     * Set directly here; the game derives these from the surrounding fluid.
     */
    private boolean inLava, underWater;

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public boolean isInLava() { return inLava; }

    public void setInLava(boolean inLava) { this.inLava = inLava; }

    public boolean isUnderWater() { return underWater; }

    public void setUnderWater(boolean underWater) { this.underWater = underWater; }
}
