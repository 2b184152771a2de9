package dev.qualenex.mixin;

import dev.qualenex.QualeNexClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands every mouse button event to the ping hook first; a consumed event goes no further. */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void qualeNex$onButton(long window, MouseButtonInfo button, int action, CallbackInfo info) {
        if (QualeNexClient.mouseInput(Minecraft.getInstance(), window, button, action)) info.cancel();
    }
}
