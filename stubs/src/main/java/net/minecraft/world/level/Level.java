// Stand-in for the game (Minecraft).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.scores.Scoreboard;

/** A dimension's blocks and entities. A client level shares them with the server level it shows. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    protected final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    protected final ChunkSource chunks;

    protected Level(ResourceKey<Level> dimension) {
        this(dimension, new HashMap<>(), new HashMap<>(), new ArrayList<>(), new ChunkSource(4));
    }

    protected Level(Level shared) {
        this(shared.dimension, shared.blocks, shared.blockEntities, shared.entities, shared.chunks);
    }

    private Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities,
            List<Entity> entities, ChunkSource chunks) {
        this.dimension = dimension;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.entities = entities;
        this.chunks = chunks;
    }

    public abstract Scoreboard getScoreboard();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public ChunkSource getChunkSource() {
        return chunks;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Takes a Block and stores its default state, where the game takes a state and update flags.
     */
    public void setBlock(BlockPos pos, Block block) {
        blocks.put(pos, block.defaultBlockState());
        BlockEntity entity = block.newBlockEntity();
        if (entity == null) blockEntities.remove(pos);
        else blockEntities.put(pos, entity);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public BlockHitResult clip(ClipContext context) {
        // Tests only block shapes and gives a miss a null direction; the game also tests fluids
        // and gives a miss the nearest direction.
        return BlockGetter.traverseBlocks(context.getFrom(), context.getTo(), context,
                (clip, pos) -> clip.shape(getBlockState(pos).getBlock()).clip(clip.getFrom(), clip.getTo(), pos),
                clip -> new BlockHitResult(clip.getTo(), null, BlockPos.containing(clip.getTo()), true));
    }

    /**
     * Returns the entity, where the game returns whether it was added.
     */
    public <T extends Entity> T addFreshEntity(T entity) {
        entity.setLevel(this);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity getEntity(int id) {
        return entities.stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        return entities.stream()
                .filter(entity -> entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity))
                .toList();
    }
}
