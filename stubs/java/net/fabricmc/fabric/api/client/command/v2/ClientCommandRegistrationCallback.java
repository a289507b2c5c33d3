// Stand-in for Fabric API's ClientCommandRegistrationCallback (host mod API, not served by any registry): called once the client's command tree is built.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> dispatcher -> {
        for (ClientCommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher);
        }
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher);
}
