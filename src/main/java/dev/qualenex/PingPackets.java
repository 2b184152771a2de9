/*
 * Defines the wire format for the ping feature's custom play payloads and registers them with
 * Fabric, so each direction can encode and decode them. Client-to-server payloads carry requests:
 * create, block, clear, acknowledge, going, and pin create, remove and rename. Server-to-client
 * payloads carry marker state: upsert, remove, confirm, pin upsert and pin remove. Shared codecs
 * for positions, whole markers and marker references are composed into the per-payload codecs, so
 * changing a shared codec changes every payload that embeds it.
 */
package dev.qualenex;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class PingPackets {
    /**
     * Encodes x, y and z as three raw doubles in that order, 24 bytes with no quantization, so
     * decoded coordinates equal the sent ones exactly.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Vec3> POSITION = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, Vec3::x,
            ByteBufCodecs.DOUBLE, Vec3::y,
            ByteBufCodecs.DOUBLE, Vec3::z,
            (x, y, z) -> new Vec3(x, y, z));
    /**
     * Hand-written codec for a whole marker; ofMember takes the encoder as (value, buffer), which
     * matches the parameter order of writeMarker.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, PingMarker> MARKER =
            StreamCodec.ofMember(PingPackets::writeMarker, PingPackets::readMarker);
    /**
     * Writes the UUID as 16 bytes, then the revision as a VarInt, so a small revision such as 300
     * takes two bytes.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, MarkerReference> REFERENCE =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, MarkerReference::id,
                    ByteBufCodecs.VAR_INT, MarkerReference::revision,
                    MarkerReference::new);

    private PingPackets() {
    }

    /**
     * Registers each payload type once per direction, and a type missing from a direction's list
     * cannot travel that way. PinRemove appears in both lists with the same ID and codec, so one
     * record serves as both a client request and a server notice.
     */
    static void register() {
        PayloadTypeRegistry<RegistryFriendlyByteBuf> c2s = PayloadTypeRegistry.serverboundPlay();
        c2s.register(Create.ID, Create.CODEC);
        c2s.register(Block.ID, Block.CODEC);
        // Clear has no fields, so the unit codec writes no body and decoding always yields the
        // single INSTANCE constant.
        c2s.register(Clear.ID, StreamCodec.unit(Clear.INSTANCE));
        c2s.register(Ack.ID, Ack.CODEC);
        c2s.register(Going.ID, Going.CODEC);
        c2s.register(PinCreate.ID, PinCreate.CODEC);
        c2s.register(PinRemove.ID, PinRemove.CODEC);
        c2s.register(PinRename.ID, PinRename.CODEC);

        PayloadTypeRegistry<RegistryFriendlyByteBuf> s2c = PayloadTypeRegistry.clientboundPlay();
        s2c.register(Upsert.ID, Upsert.CODEC);
        s2c.register(Remove.ID, Remove.CODEC);
        s2c.register(Confirm.ID, Confirm.CODEC);
        s2c.register(PinUpsert.ID, PinUpsert.CODEC);
        s2c.register(PinRemove.ID, PinRemove.CODEC);
    }

    /**
     * The buffer holds no field tags, so this order must match readMarker exactly; a new field has
     * to be added at the same place in both methods.
     */
    private static void writeMarker(PingMarker marker, RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(marker.owner());
        // Owner names longer than 16 characters fail to encode, and readMarker enforces the same
        // limit on decode.
        buffer.writeUtf(marker.ownerName(), 16);
        buffer.writeIdentifier(marker.dimension().identifier());
        // The kind travels as its enum ordinal in one byte, so reordering the PingKind constants
        // changes which kind each ordinal decodes to on the other side.
        buffer.writeByte(marker.kind().ordinal());
        POSITION.encode(buffer, marker.position());
        buffer.writeVarInt(marker.entityId());
        ComponentSerialization.STREAM_CODEC.encode(buffer, marker.target());
        buffer.writeVarInt(marker.lifetimeTicks());
        buffer.writeVarInt(marker.revision());
    }

    private static PingMarker readMarker(RegistryFriendlyByteBuf buffer) {
        UUID owner = buffer.readUUID();
        String ownerName = buffer.readUtf(16);
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, buffer.readIdentifier());
        // Reads the byte as 0 to 255 and uses it to index PingKind.values(); a value past the last
        // constant throws instead of producing a marker.
        PingKind kind = PingKind.values()[buffer.readUnsignedByte()];
        Vec3 position = POSITION.decode(buffer);
        int entityId = buffer.readVarInt();
        Component target = ComponentSerialization.STREAM_CODEC.decode(buffer);
        int lifetimeTicks = buffer.readVarInt();
        int revision = buffer.readVarInt();
        return new PingMarker(owner, ownerName, dimension, kind, position, entityId, target, lifetimeTicks, revision);
    }

    /**
     * Builds a type under the waypoint_ping namespace, so id("create") gives waypoint_ping:create;
     * the type parameter is inferred from the field it is assigned to.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> id(String path) {
        return new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("waypoint_ping", path));
    }

    /**
     * Body shared by Ack and Going, which differ only in their type ID.
     */
    record MarkerReference(UUID id, int revision) {
    }

    /**
     * The mode is one signed byte, so it ranges from -128 to 127 on the wire.
     */
    record Create(byte mode) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Create> ID = id("create");
        static final StreamCodec<RegistryFriendlyByteBuf, Create> CODEC =
                StreamCodec.composite(ByteBufCodecs.BYTE, Create::mode, Create::new);

        @Override
        public CustomPacketPayload.Type<Create> type() {
            return ID;
        }
    }

    /**
     * Sends both the block coordinates and a precise point, and the point reuses the unquantized
     * POSITION codec.
     */
    record Block(BlockPos position, Vec3 point) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Block> ID = id("block");
        static final StreamCodec<RegistryFriendlyByteBuf, Block> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Block::position,
                POSITION, Block::point,
                Block::new);

        @Override
        public CustomPacketPayload.Type<Block> type() {
            return ID;
        }
    }

    enum Clear implements CustomPacketPayload {
        INSTANCE;
        static final CustomPacketPayload.Type<Clear> ID = id("clear");

        @Override
        public CustomPacketPayload.Type<Clear> type() {
            return ID;
        }
    }

    record Ack(MarkerReference marker) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Ack> ID = id("ack");
        static final StreamCodec<RegistryFriendlyByteBuf, Ack> CODEC =
                StreamCodec.composite(REFERENCE, Ack::marker, Ack::new);

        @Override
        public CustomPacketPayload.Type<Ack> type() {
            return ID;
        }
    }

    record Going(MarkerReference marker) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Going> ID = id("going");
        static final StreamCodec<RegistryFriendlyByteBuf, Going> CODEC =
                StreamCodec.composite(REFERENCE, Going::marker, Going::new);

        @Override
        public CustomPacketPayload.Type<Going> type() {
            return ID;
        }
    }

    record Upsert(PingMarker marker) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Upsert> ID = id("upsert");
        static final StreamCodec<RegistryFriendlyByteBuf, Upsert> CODEC =
                StreamCodec.composite(MARKER, Upsert::marker, Upsert::new);

        @Override
        public CustomPacketPayload.Type<Upsert> type() {
            return ID;
        }
    }

    /**
     * Identifies what to remove by owner UUID alone, unlike PinRemove, which uses a pin id.
     */
    record Remove(UUID owner) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Remove> ID = id("remove");
        static final StreamCodec<RegistryFriendlyByteBuf, Remove> CODEC =
                StreamCodec.composite(UUIDUtil.STREAM_CODEC, Remove::owner, Remove::new);

        @Override
        public CustomPacketPayload.Type<Remove> type() {
            return ID;
        }
    }

    /**
     * Confirmer names share the 16-character limit used for marker owner names.
     */
    record Confirm(UUID markerId, UUID confirmer, String confirmerName) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<Confirm> ID = id("confirm");
        static final StreamCodec<RegistryFriendlyByteBuf, Confirm> CODEC =
                StreamCodec.composite(UUIDUtil.STREAM_CODEC, Confirm::markerId,
                        UUIDUtil.STREAM_CODEC, Confirm::confirmer,
                        ByteBufCodecs.stringUtf8(16), Confirm::confirmerName,
                        Confirm::new);

        @Override
        public CustomPacketPayload.Type<Confirm> type() {
            return ID;
        }
    }

    record PinCreate(int revision) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<PinCreate> ID = id("pin_create");
        static final StreamCodec<RegistryFriendlyByteBuf, PinCreate> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_INT, PinCreate::revision, PinCreate::new);

        @Override
        public CustomPacketPayload.Type<PinCreate> type() {
            return ID;
        }
    }

    record PinRemove(UUID pinId) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<PinRemove> ID = id("pin_remove");
        static final StreamCodec<RegistryFriendlyByteBuf, PinRemove> CODEC =
                StreamCodec.composite(UUIDUtil.STREAM_CODEC, PinRemove::pinId, PinRemove::new);

        @Override
        public CustomPacketPayload.Type<PinRemove> type() {
            return ID;
        }
    }

    /**
     * The label limit comes from PinnedPings.MAX_LABEL_LENGTH and is checked on both encode and
     * decode, so a longer label fails instead of being shortened.
     */
    record PinRename(UUID pinId, String label) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<PinRename> ID = id("pin_rename");
        static final StreamCodec<RegistryFriendlyByteBuf, PinRename> CODEC =
                StreamCodec.composite(UUIDUtil.STREAM_CODEC, PinRename::pinId,
                        ByteBufCodecs.stringUtf8(PinnedPings.MAX_LABEL_LENGTH), PinRename::label,
                        PinRename::new);

        @Override
        public CustomPacketPayload.Type<PinRename> type() {
            return ID;
        }
    }

    /**
     * Sends a full marker followed by a separate owner UUID; the decoder reads them in the same
     * order.
     */
    record PinUpsert(PingMarker marker, UUID owner) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<PinUpsert> ID = id("pin_upsert");
        static final StreamCodec<RegistryFriendlyByteBuf, PinUpsert> CODEC =
                StreamCodec.composite(MARKER, PinUpsert::marker,
                        UUIDUtil.STREAM_CODEC, PinUpsert::owner,
                        PinUpsert::new);

        @Override
        public CustomPacketPayload.Type<PinUpsert> type() {
            return ID;
        }
    }
}
