/*
 * Registers a /leashmaster unleash all command and an /lm alias that forwards to the same tree.
 * The command releases every leash the calling player holds in both managers, reports how many
 * there were, and returns that count as the command result.
 */
package me.jalveza.leashmaster.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.jalveza.leashmaster.leash.EntityLeashManager;
import me.jalveza.leashmaster.leash.PlayerLeashManager;
import me.jalveza.leashmaster.permission.LeashPermissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class LeashMasterCommands {
    private static final Identifier UNLEASH_ALL_PERMISSION = Identifier.fromNamespaceAndPath("leashmaster", "unleash.all");

    private LeashMasterCommands() {
    }

    public static void register(
        CommandDispatcher<CommandSourceStack> dispatcher,
        PlayerLeashManager playerLeashes,
        EntityLeashManager entityLeashes
    ) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("leashmaster")
            .then(Commands.literal("unleash")
                .then(Commands.literal("all")
                    .executes(context -> releaseAll(context.getSource(), playerLeashes, entityLeashes))));

        dispatcher.register(root);
        // getChild only finds the node after the root has been registered on the line above. If
        // the order were swapped, the redirect target would be missing.
        dispatcher.register(Commands.literal("lm").redirect(dispatcher.getRoot().getChild("leashmaster")));
    }

    private static int releaseAll(
        CommandSourceStack source,
        PlayerLeashManager playerLeashes,
        EntityLeashManager entityLeashes
    ) throws CommandSyntaxException {
        // A source that is not a player, such as the console, makes this throw
        // CommandSyntaxException, which Brigadier reports as a failed command.
        ServerPlayer player = source.getPlayerOrException();
        if (!LeashPermissions.check(player, UNLEASH_ALL_PERMISSION, true)) {
            source.sendFailure(Component.literal("You do not have permission to use this command."));
            return 0;
        }

        // The two counts are added together. For example, two player leashes and one mob leash
        // give 3, which is shown in the message and returned.
        int released = playerLeashes.releaseOwnedBy(player) + entityLeashes.releaseOwnedBy(player);
        if (released == 0) {
            source.sendSuccess(() -> Component.literal("You do not have any active leashes."), false);
        } else {
            source.sendSuccess(() -> Component.literal("Released " + released + " active leash(es)."), false);
        }
        return released;
    }
}
