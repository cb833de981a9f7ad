/*
 * Computes a target's next velocity when it is pulled toward a holder by a soft leash. Within
 * softLength the velocity stays unchanged. Beyond it, the pull grows with the overshoot, up to
 * three times larger, and gets vertical help. The result is 30% of the old velocity plus the pull,
 * capped at 1.5.
 */
package me.jalveza.leashmaster.leash;

import net.minecraft.world.phys.Vec3;

public final class LeashPhysics {
    private static final double EPSILON = 1.0E-8D;
    private static final double MAX_SPEED = 1.5D;

    private LeashPhysics() {
    }

    public static Vec3 nextVelocity(
        Vec3 currentVelocity,
        Vec3 targetPosition,
        Vec3 holderPosition,
        double softLength,
        boolean targetOnGround
    ) {
        Vec3 toHolder = holderPosition.subtract(targetPosition);
        double distanceSquared = toHolder.lengthSqr();

        if (distanceSquared <= softLength * softLength || distanceSquared <= EPSILON) {
            return currentVelocity;
        }

        double distance = Math.sqrt(distanceSquared);
        double overshoot = Math.max(0.0D, distance - softLength);
        // For example, with softLength 5 and distance 7.5: overshoot 2.5, scale 0.5, strength 0.14
        // × 1.6 = 0.224.
        double scale = Math.min(2.0D, overshoot / softLength);
        double strength = 0.14D * (1.0D + 1.2D * scale);
        Vec3 direction = toHolder.scale(1.0D / distance);
        Vec3 pull = direction.scale(strength);

        double heightDifference = holderPosition.y - targetPosition.y;
        // The lift is 0.06 per block of height difference, kept between -0.6 and 0.6. A grounded
        // target more than 0.75 below the holder gets at least 0.35 upward.
        double verticalAssist = Math.max(-0.6D, Math.min(0.6D, 0.06D * heightDifference));
        pull = pull.add(0.0D, verticalAssist, 0.0D);

        if (targetOnGround && heightDifference > 0.75D) {
            pull = new Vec3(pull.x, Math.max(pull.y, 0.35D), pull.z);
        }

        Vec3 blended = currentVelocity.scale(0.30D).add(pull);
        double speedSquared = blended.lengthSqr();
        if (speedSquared > MAX_SPEED * MAX_SPEED) {
            return blended.scale(MAX_SPEED / Math.sqrt(speedSquared));
        }
        return blended;
    }
}
