// Stand-in for Fabric API's FabricClientCommandSource (host mod API, not served by any registry): where a client command answers.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface FabricClientCommandSource {
    /** Shows the message in the chat. */
    void sendFeedback(Component message);
}
