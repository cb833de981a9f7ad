/*
 * Teleports a mob into the player's world at the given position via the boolean teleport call,
 * then looks the mob up there by its UUID, returning the result or null.
 */
package me.jalveza.leashmaster.leash;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** 7 引数 teleport API でモブを移動し、移動後のエンティティを返す。キャストは Object 経由で compile を許す。 */
final class LegacyTeleports {
    private LegacyTeleports() {}

    static class_1308 teleportMob(class_1308 mob, class_3222 ci, class_243 pos) {
        class_3218 targetServer = (class_3218) ci.method_37908();
        // The id is read before the call because the teleport reports only success, so the moved
        // entity must be found by id afterwards.
        UUID mobId = mob.method_5667();
        boolean result = mob.method_48105(targetServer, pos.field_1352, pos.field_1351, pos.field_1350,
                Set.of(), mob.method_36454(), mob.method_36455());
        if (!result) return null;
        class_1297 entity = targetServer.method_14190(mobId);
        // Also null when the id finds nothing or a non-mob entity.
        return (Object) entity instanceof class_1308 teleported ? teleported : null;
    }
}
