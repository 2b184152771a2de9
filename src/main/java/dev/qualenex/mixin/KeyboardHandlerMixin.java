/*
 * Injects at the start of the game's key press handling, so the ping hook sees each key before the
 * game does and can stop it there.
 */
package dev.qualenex.mixin;

import dev.qualenex.QualeNexClient;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands every key event to the ping hook first; a consumed event goes no further. */
@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void qualeNex$keyPress(long window, int action, KeyEvent event, CallbackInfo info) {
        // A true result cancels the rest of keyPress; false leaves the event to the game
        // unchanged.
        if (QualeNexClient.keyInput(Minecraft.getInstance(), window, event, action)) info.cancel();
    }
}
