// Stand-in for the game (Minecraft).
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class AABB {
    /** How far from a face a point may lie and still touch it, as in the game's clip. */
    private static final double EPSILON = 1.0E-7;

    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Where the segment enters this box. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        BlockHitResult hit = clipAt(from, to, null);
        return hit == null ? Optional.empty() : Optional.of(hit.getLocation());
    }

    /** Where the segment enters this box and through which face; null when it misses or starts inside. */
    public BlockHitResult clipAt(Vec3 from, Vec3 to, BlockPos pos) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        double enter = 0, exit = 1;
        Direction face = null;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (start[axis] < min[axis] - EPSILON || start[axis] > max[axis] + EPSILON) return null;
                continue;
            }
            double near = ((delta[axis] > 0 ? min[axis] : max[axis]) - start[axis]) / delta[axis];
            double far = ((delta[axis] > 0 ? max[axis] + EPSILON : min[axis] - EPSILON) - start[axis]) / delta[axis];
            // Here a segment starting on the entry face hits at its start; the game's clip needs
            // the hit strictly past the start.
            if (near > enter || face == null && near == enter && near >= 0) {
                enter = near;
                face = faces[axis][delta[axis] > 0 ? 0 : 1];
            }
            exit = Math.min(exit, far);
        }
        if (face == null || enter > exit || enter < 0) return null;
        return new BlockHitResult(new Vec3(from.x + delta[0] * enter, from.y + delta[1] * enter, from.z + delta[2] * enter), face, pos, false);
    }
}
