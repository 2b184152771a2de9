// Stand-in for the game (Minecraft).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer remote;

    public LocalPlayer(ClientLevel level, ServerPlayer remote) {
        super(level, remote.getGameProfile());
        this.remote = remote;
        sync();
    }

    /** Takes the place, look and state that the server holds for this player. */
    public void sync() {
        position = remote.position();
        setRot(remote.getYRot(), remote.getXRot());
        dead = !remote.isAlive();
        spectator = remote.isSpectator();
    }

    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        // Fluids are never hit and partialTick is unused; the game hits fluids when fluids is
        // true.
        return level().clip(new ClipContext(eye, eye.add(getLookAngle().scale(range)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.overlays.add(message);
    }
}
