package dev.qualenex;

import net.fabricmc.api.ModInitializer;

/** Common initialization shared by the dedicated server and any integrated server. */
public final class QualeNex implements ModInitializer {
  /**
   * The Fabric loader calls this once when the mod initializes.
   */
  @Override
  public void onInitialize() {
    PingPackets.register();
    PingServer.register();
  }
}
