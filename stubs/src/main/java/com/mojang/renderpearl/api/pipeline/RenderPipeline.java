// Stand-in for the game (Minecraft).
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String location) {
}
