/*
 * Immutable record of a pinned ping: who set it, where, of what kind, and an optional custom
 * label. view turns it into a PingMarker for display, and withLabel returns a copy that differs
 * only in its label.
 */
package dev.qualenex;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

record PinnedPing(
        UUID id,
        UUID owner,
        String ownerName,
        ResourceKey<Level> dimension,
        PingKind kind,
        Vec3 position,
        boolean block,
        Component target,
        String label,
        String teamName,
        int sourceRevision) {
    PingMarker view() {
        // A non-empty label replaces the resolved target name.
        Component displayTarget = label.isEmpty() ? target : Component.literal(label);
        return new PingMarker(
                id,
                ownerName,
                dimension,
                kind,
                position,
                block ? PingMarker.BLOCK_ENTITY_ID : -1,
                displayTarget,
                0,
                sourceRevision);
    }

    PinnedPing withLabel(String newLabel) {
        return new PinnedPing(
                id,
                owner,
                ownerName,
                dimension,
                kind,
                position,
                block,
                target,
                newLabel,
                teamName,
                sourceRevision);
    }
}
