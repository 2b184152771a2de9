/*
 * Works out, on the server, what a player's ping points at and where its marker goes. resolve
 * casts a look ray up to MAX_RANGE blocks, shortened where it would enter an unloaded chunk. It
 * prefers the nearest targetable entity in front of the first block hit, then the block itself,
 * and otherwise falls back to an empty-air point. resolveBlock checks a client-supplied block
 * point by casting its own ray to it, and it returns null unless that exact block is the first one
 * hit.
 */
package dev.qualenex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

record PingTarget(PingKind kind, Vec3 position, Entity entity, Component label, boolean blockHighlight) {
    /**
     * Length in blocks of the look ray; resolveBlock also measures its point against this range.
     */
    private static final double MAX_RANGE = 96.0;
    /**
     * With a ray that reaches 96 blocks, an empty-air ping lands 32 blocks along the look
     * direction instead.
     */
    private static final double EMPTY_RANGE = 32.0;
    /**
     * Lets a block point sit up to 96.5 blocks away, so points on far block faces are not rejected
     * by rounding.
     */
    private static final double BLOCK_RANGE_TOLERANCE = 0.5;
    /**
     * Pushes the check ray 0.01 blocks past the given point so it ends inside the face it aims at
     * rather than on it.
     */
    private static final double BLOCK_HIT_EXTENSION = 0.01;

    static PingTarget resolve(ServerPlayer player) {
        ServerLevel world = player.level();
        // Collision shapes are used here, while resolveBlock uses outline shapes.
        ClipContext ray = aim(player, ClipContext.Block.COLLIDER);
        Vec3 eye = ray.getFrom();
        BlockHitResult blockHit = world.clip(ray);
        Vec3 stop = blockHit.getLocation();
        // Passing the block hit as the stop point means only entities in front of that block can
        // win.
        Entity entity = nearestEntity(player, world, eye, stop);
        if (entity != null)
            return fromEntity(player, entity);
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            Block block = world.getBlockState(blockHit.getBlockPos()).getBlock();
            // Ender chests are matched by block class, and other containers by their block entity
            // being a Container.
            boolean container = block instanceof EnderChestBlock
                    || world.getBlockEntity(blockHit.getBlockPos()) instanceof Container;
            // Moves the marker 0.08 blocks out along the hit face's normal so it sits in front of
            // the face, not inside the block.
            Vec3 offset = blockHit.getDirection().getUnitVec3().scale(0.08);
            return new PingTarget(container ? PingKind.LOOT : PingKind.LOCATION, stop.add(offset), null,
                    block.getName(), false);
        }
        // Nothing hit: ping the ray end, but no further than the empty-air range.
        Vec3 delta = ray.getTo().subtract(eye);
        // A ray 96 blocks long is trimmed to 32 along its direction, but a ray already cut to 20
        // blocks by an unloaded chunk keeps its own end.
        Vec3 position = delta.lengthSqr() <= EMPTY_RANGE * EMPTY_RANGE
                ? ray.getTo()
                : eye.add(delta.normalize().scale(EMPTY_RANGE));
        return new PingTarget(PingKind.LOCATION, position, null, Component.empty(), false);
    }

    /**
     * The distance guard keeps the later division by distance from dividing by nearly zero. The
     * equality check rejects a point hidden behind another block.
     */
    static PingTarget resolveBlock(ServerPlayer player, BlockPos position, Vec3 point) {
        ServerLevel world = player.level();
        Vec3 eye = player.getEyePosition();
        Vec3 delta = point.subtract(eye);
        double distance = delta.length();
        if (!(distance > 1.0E-6 && distance <= MAX_RANGE + BLOCK_RANGE_TOLERANCE))
            return null;

        // At a distance of 10, delta is scaled by 0.001, which extends the end 0.01 blocks past
        // the point.
        Vec3 end = point.add(delta.scale(BLOCK_HIT_EXTENSION / distance));
        ClipContext context = new ClipContext(eye, loadedRayEnd(world, eye, end), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player);
        BlockHitResult hit = world.clip(context);
        if (hit.getType() != HitResult.Type.BLOCK || !hit.getBlockPos().equals(position))
            return null;

        Component label = world.getBlockState(position).getBlock().getName();
        return new PingTarget(PingKind.LOCATION, Vec3.atCenterOf(position), null, label, true);
    }

    // -2 marks a block highlight, -1 means no entity.
    int markerEntityId() {
        if (blockHighlight)
            return PingMarker.BLOCK_ENTITY_ID;
        return entity == null ? -1 : entity.getId();
    }

    /**
     * Aims from the eye along the look angle and trims the end to the loaded area before the clip.
     */
    private static ClipContext aim(ServerPlayer player, ClipContext.Block shape) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(MAX_RANGE));
        end = loadedRayEnd(player.level(), eye, end);
        return new ClipContext(eye, end, shape, ClipContext.Fluid.NONE, player);
    }

    // Cuts the ray short just before the first block in an unloaded chunk.
    private static Vec3 loadedRayEnd(ServerLevel world, Vec3 eye, Vec3 end) {
        // A step of 0.001 blocks back along the ray, so the new end stays just outside the
        // unloaded block.
        Vec3 backoff = end.subtract(eye).normalize().scale(1.0E-3);
        // Blocks are visited in ray order and the first non-null result wins; when every chunk is
        // loaded, the miss function hands back the original end.
        return BlockGetter.traverseBlocks(eye, end, end, (furthest, pos) -> {
            int chunkX = SectionPos.blockToSectionCoord(pos.getX());
            int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
            if (world.getChunkSource().getChunkNow(chunkX, chunkZ) != null)
                return null;
            // Returns the entry point into the unloaded block, or the eye itself when there is no
            // entry point or it is at the eye, which gives a zero-length ray.
            return new AABB(pos).clip(eye, furthest)
                    .filter(boundary -> eye.distanceToSqr(boundary) > 1.0E-6)
                    .map(boundary -> boundary.subtract(backoff))
                    .orElse(eye);
        }, furthest -> furthest);
    }

    /**
     * The best distance starts as the squared distance to the stop point, so an entity counts only
     * if it is hit strictly closer than that. An entity whose box encloses the eye wins at
     * distance zero.
     */
    private static Entity nearestEntity(ServerPlayer player, ServerLevel world, Vec3 eye, Vec3 stop) {
        Entity nearest = null;
        double nearestDistance = eye.distanceToSqr(stop);
        // The inflate gives the search box some thickness even when the ray runs along an axis.
        AABB area = new AABB(eye, stop).inflate(0.1);
        for (Entity entity : world.getEntities(player, area, other -> canTarget(player, other))) {
            AABB bounds = entity.getBoundingBox();
            Vec3 hit = bounds.contains(eye)
                    ? eye
                    : bounds.clip(eye, stop).orElse(null);
            if (hit != null && eye.distanceToSqr(hit) < nearestDistance) {
                nearestDistance = eye.distanceToSqr(hit);
                nearest = entity;
            }
        }
        return nearest;
    }

    /**
     * Drops the player's own mount and anything else sharing its root vehicle. Item entities pass
     * whatever isPickable returns.
     */
    private static boolean canTarget(ServerPlayer player, Entity entity) {
        return entity.isAlive()
                && !entity.isSpectator()
                && !entity.isInvisibleTo(player)
                && entity.getRootVehicle() != player.getRootVehicle()
                && (entity instanceof ItemEntity || entity.isPickable());
    }

    /**
     * Dropped items are LOOT, and players on another team are DANGER. Two players who both have no
     * team compare as equal, so the kind stays LOCATION. Hostile mobs not allied to the player are
     * DANGER, container entities are LOOT, and the marker floats 0.35 blocks above the entity's
     * box.
     */
    private static PingTarget fromEntity(ServerPlayer player, Entity entity) {
        Component label = entity.getType().getDescription();
        PingKind kind = PingKind.LOCATION;
        if (entity instanceof ItemEntity item) {
            kind = PingKind.LOOT;
            label = item.getItem().getItem().getName(item.getItem());
        } else if (entity instanceof Player other) {
            label = Component.literal(other.getGameProfile().name());
            if (player.getTeam() != other.getTeam())
                kind = PingKind.DANGER;
        } else if (entity instanceof Enemy && !player.isAlliedTo(entity)) {
            kind = PingKind.DANGER;
        } else if (entity instanceof Container) {
            kind = PingKind.LOOT;
        }

        Vec3 position = entity.position().add(0.0, entity.getBbHeight() + 0.35, 0.0);
        return new PingTarget(kind, position, entity, label, false);
    }
}
