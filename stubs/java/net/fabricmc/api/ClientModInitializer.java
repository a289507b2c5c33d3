// Stand-in for Fabric Loader's ClientModInitializer (host loader, not served by any registry): plain, only what Seedgen calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
