// Stand-in for the game (Minecraft).
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** Visits each block that the segment passes through, in order, until hit returns non-null. */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> hit, Function<C, T> miss) {
        // Equal endpoints still visit the starting block here, while the game returns miss at once
        // without visiting any block.
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] span = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            span[axis] = step[axis] == 0 ? Double.MAX_VALUE : step[axis] / delta[axis];
            next[axis] = step[axis] == 0 ? Double.MAX_VALUE
                    : span[axis] * (step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis]);
        }
        while (true) {
            T result = hit.apply(context, new BlockPos(cell[0], cell[1], cell[2]));
            if (result != null) return result;
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1) return miss.apply(context);
            cell[axis] += step[axis];
            next[axis] += span[axis];
        }
    }
}
