/*
 * Checks LeashPhysics.nextVelocity on its velocity, position, holder, leash length and
 * grounded-flag arguments, with the holder at the origin.
 */
package me.jalveza.leashmaster.leash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The pull the player leash applies each tick. */
class LeashPhysicsTest {
    private static final Vec3 HOLDER = Vec3.ZERO;

    @Test
    void withinTheSlackTheVelocityIsKept() {
        Vec3 velocity = new Vec3(0.1, 0, 0);
        // At distance 4, within length 5, the same velocity object is returned.
        assertSame(velocity, LeashPhysics.nextVelocity(velocity, new Vec3(4, 0, 0), HOLDER, 5, false));
    }

    @Test
    void theBlendedSpeedIsCappedAtOneAndAHalf() {
        // A velocity of 10 blended toward the pull comes out capped at 1.5 in x.
        Vec3 next = LeashPhysics.nextVelocity(new Vec3(10, 0, 0), new Vec3(8, 0, 0), HOLDER, 5, false);
        assertEquals(1.5, next.x, 1e-9);
        assertEquals(0, next.y, 1e-9);
    }

    @Test
    void aHigherHolderAddsLiftCappedAtPointSixAndAGroundedTargetAtLeastPointThreeFive() {
        assertEquals(0.0901270274, LeashPhysics.nextVelocity(Vec3.ZERO, new Vec3(8, -1, 0), HOLDER, 5, false).y, 1e-9);
        assertEquals(0.35, LeashPhysics.nextVelocity(Vec3.ZERO, new Vec3(8, -1, 0), HOLDER, 5, true).y, 1e-9);
        // Here the distance is sqrt(36 + 400), so 20 / sqrt(436) is the vertical part of the
        // direction; 0.476 times that, plus the 0.6 lift cap, gives y.
        assertEquals(0.476 * 20 / Math.sqrt(436) + 0.6,
            LeashPhysics.nextVelocity(Vec3.ZERO, new Vec3(6, -20, 0), HOLDER, 5, false).y, 1e-9);
    }
}
