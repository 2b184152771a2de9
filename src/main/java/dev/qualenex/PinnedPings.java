/*
 * Keeps every pinned ping of a world in one saved-data object, keyed by a random id and written
 * through a custom codec that wraps the compound-tag codec. Callers obtain the instance through
 * get(server), which loads stored data, or else migrates a legacy compressed NBT file once, or
 * else creates an empty store. pin, rename and unpin change the insertion-ordered map and call
 * setDirty so the storage writes it back, while visibleTo and canSee filter pins by dimension,
 * owner and team. Loading re-checks each stored pin and drops malformed entries, repeated ids and
 * pins beyond the per-owner cap.
 */
package dev.qualenex;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

import org.slf4j.Logger;

/** Saved world-level pinned pings: up to three per player and visible only to a frozen team snapshot. */
final class PinnedPings extends SavedData {
  /**
   * Enforced both when pinning and when loading, so a saved file cannot grow any owner past three
   * pins.
   */
  static final int MAX_PER_PLAYER = 3;
  /**
   * Measured in UTF-16 chars, because cleanLabel compares StringBuilder.length(), so a
   * supplementary code point uses two of the 32.
   */
  static final int MAX_LABEL_LENGTH = 32;
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final String LEGACY_SAVE = "waypoint_ping_pins.dat";
  private static final String PINS_TAG = "pins";

  // Stores text components as JSON strings inside NBT, using registry-aware JSON ops when the
  // incoming ops carry registries.
  private static final Codec<PinnedPings> CODEC =
      new Codec<>() {
        // Decodes the compound tag first, then rebuilds the pins with JSON ops derived from the
        // same ops, so registry-dependent text components still resolve.
        @Override
        public <T> DataResult<Pair<PinnedPings, T>> decode(DynamicOps<T> ops, T input) {
          return CompoundTag.CODEC
              .decode(ops, input)
              .map(result -> result.mapFirst(tag -> readNbt(tag, jsonOps(ops))));
        }

        @Override
        public <T> DataResult<T> encode(PinnedPings data, DynamicOps<T> ops, T prefix) {
          return CompoundTag.CODEC.encode(data.writeNbt(jsonOps(ops)), ops, prefix);
        }
      };

  /**
   * PinnedPings::new is the factory that computeIfAbsent uses to create an empty store.
   */
  private static final SavedDataType<PinnedPings> TYPE =
      new SavedDataType<>(
          Identifier.fromNamespaceAndPath("waypoint_ping", PINS_TAG), PinnedPings::new, CODEC, null);

  /**
   * Insertion order is kept, so saving and visibleTo list pins in creation order; rename replaces
   * a value under an existing key and so keeps its position.
   */
  private final Map<UUID, PinnedPing> pins = new LinkedHashMap<>();

  /**
   * Checks run in order: already-loaded data, then the legacy file, then a new empty store.
   */
  static PinnedPings get(MinecraftServer server) {
    SavedDataStorage storage = server.getDataStorage();
    PinnedPings data = storage.get(TYPE);
    if (data != null) {
      return data;
    }

    // Migrate pins from the legacy save file.
    Path legacyFile = server.getWorldPath(LevelResource.DATA).resolve(LEGACY_SAVE);
    if (Files.isRegularFile(legacyFile)) {
      try {
        // The accounter caps the read at 16 MiB of NBT.
        CompoundTag legacy =
            NbtIo.readCompressed(legacyFile, NbtAccounter.create(16 * 1024 * 1024));
        RegistryOps<JsonElement> ops =
            server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        PinnedPings migrated = readNbt(legacy.getCompoundOrEmpty("data"), ops);
        // Marked dirty so the migrated pins are written under the new saved-data type on the next
        // save.
        migrated.setDirty();
        storage.set(TYPE, migrated);
        return migrated;
      } catch (IOException ex) {
        // After an I/O failure control falls through to computeIfAbsent, so the world starts with
        // no pins.
        LOGGER.warn("Unable to read old Ping Ping Ping data {}", legacyFile, ex);
      }
    }
    return storage.computeIfAbsent(TYPE);
  }

  PinnedPing get(UUID id) {
    return pins.get(id);
  }

  PinnedPing pin(ServerPlayer actor, PingMarker marker, Vec3 pinPosition) {
    UUID actorId = actor.getUUID();
    // Linear scan over all pins; the cap is checked before anything is created.
    long owned = pins.values().stream().filter(pin -> pin.owner().equals(actorId)).count();
    if (owned >= MAX_PER_PLAYER) {
      return null;
    }
    // Non-block markers use the supplied position when it is finite.
    Vec3 effectivePosition =
        marker.isBlock() || !isFinite(pinPosition) ? marker.position() : pinPosition;
    // The label starts empty and the pinner's team is recorded now; canSee compares later teams
    // against this snapshot.
    PinnedPing pin =
        new PinnedPing(
            UUID.randomUUID(),
            actorId,
            actor.getGameProfile().name(),
            marker.dimension(),
            marker.kind(),
            effectivePosition,
            marker.isBlock(),
            marker.target(),
            "",
            teamName(actor.getTeam()),
            marker.revision());
    pins.put(pin.id(), pin);
    setDirty();
    return pin;
  }

  boolean rename(ServerPlayer actor, UUID pinId, String label) {
    PinnedPing existing = pins.get(pinId);
    // Only the owner may rename; a missing id and a foreign pin both give false.
    if (existing == null || !existing.owner().equals(actor.getUUID())) {
      return false;
    }
    String cleaned = cleanLabel(label);
    // An unchanged cleaned label skips setDirty but still reports success.
    if (!existing.label().equals(cleaned)) {
      pins.put(pinId, existing.withLabel(cleaned));
      setDirty();
    }
    return true;
  }

  boolean unpin(ServerPlayer actor, UUID pinId) {
    PinnedPing existing = pins.get(pinId);
    if (existing == null || !existing.owner().equals(actor.getUUID())) {
      return false;
    }
    pins.remove(pinId);
    setDirty();
    return true;
  }

  Collection<PinnedPing> visibleTo(ServerPlayer viewer) {
    return pins.values().stream().filter(pin -> canSee(viewer, pin)).toList();
  }

  /**
   * A player always sees their own pins in the same dimension; others need the same recorded team,
   * and the owner must still hold it.
   */
  boolean canSee(ServerPlayer viewer, PinnedPing pin) {
    if (!pin.dimension().equals(viewer.level().dimension())) {
      return false;
    }
    if (pin.owner().equals(viewer.getUUID())) {
      return true;
    }

    // A player with no team maps to an empty name, so a pin made without a team matches viewers
    // who also have none.
    String viewerTeam = teamName(viewer.getTeam());
    if (!pin.teamName().equals(viewerTeam)) {
      return false;
    }

    // The owner must still be on the team recorded when the pin was made.
    MinecraftServer server = viewer.level().getServer();
    // An online owner's live team is used; an offline owner is looked up on the scoreboard by the
    // name stored in the pin.
    ServerPlayer owner = server.getPlayerList().getPlayer(pin.owner());
    Team ownerCurrentTeam =
        owner != null
            ? owner.getTeam()
            : server.getScoreboard().getPlayersTeam(pin.ownerName());
    return pin.teamName().equals(teamName(ownerCurrentTeam));
  }

  private CompoundTag writeNbt(DynamicOps<JsonElement> ops) {
    CompoundTag data = new CompoundTag();
    ListTag pinsTag = new ListTag();
    for (PinnedPing pin : pins.values()) {
      CompoundTag pinTag = new CompoundTag();
      pinTag.store("id", UUIDUtil.CODEC, pin.id());
      pinTag.store("owner", UUIDUtil.CODEC, pin.owner());
      pinTag.putString("owner_name", pin.ownerName());
      pinTag.putString("dimension", pin.dimension().identifier().toString());
      pinTag.putString("kind", pin.kind().name());
      pinTag.putDouble("x", pin.position().x);
      pinTag.putDouble("y", pin.position().y);
      pinTag.putDouble("z", pin.position().z);
      pinTag.putBoolean("block", pin.block());
      // getOrThrow means a component that cannot be encoded aborts the whole save.
      JsonElement targetJson =
          ComponentSerialization.CODEC.encodeStart(ops, pin.target()).getOrThrow();
      // Stored as a JSON string inside NBT and parsed back in readPin.
      pinTag.putString("target", targetJson.toString());
      pinTag.putString("label", pin.label());
      pinTag.putString("team", pin.teamName());
      pinTag.putInt("source_revision", pin.sourceRevision());
      pinsTag.add(pinTag);
    }
    data.put(PINS_TAG, pinsTag);
    return data;
  }

  /**
   * Rejected pins are not counted. The cap check comes before putIfAbsent, so with four valid pins
   * from one owner only the first three are inserted, and for a repeated id the first entry wins.
   */
  private static PinnedPings readNbt(CompoundTag data, DynamicOps<JsonElement> ops) {
    PinnedPings loaded = new PinnedPings();
    Map<UUID, Integer> ownerCounts = new HashMap<>();
    ListTag pinsTag = data.getListOrEmpty(PINS_TAG);
    for (int i = 0; i < pinsTag.size(); i++) {
      PinnedPing pin = readPin(pinsTag.getCompoundOrEmpty(i), ops);
      if (pin != null
          && ownerCounts.getOrDefault(pin.owner(), 0) < MAX_PER_PLAYER
          && loaded.pins.putIfAbsent(pin.id(), pin) == null) {
        ownerCounts.merge(pin.owner(), 1, Integer::sum);
      }
    }
    return loaded;
  }

  private static PinnedPing readPin(CompoundTag tag, DynamicOps<JsonElement> ops) {
    Optional<UUID> id = tag.read("id", UUIDUtil.CODEC);
    Optional<UUID> owner = tag.read("owner", UUIDUtil.CODEC);
    Optional<String> teamName = tag.getString("team");
    // id, owner and team must all be present; an empty team string is still accepted.
    if (id.isEmpty() || owner.isEmpty() || teamName.isEmpty()) {
      return null;
    }
    Identifier dimension = Identifier.tryParse(tag.getStringOr("dimension", ""));
    Vec3 position =
        new Vec3(
            tag.getDoubleOr("x", Double.NaN),
            tag.getDoubleOr("y", Double.NaN),
            tag.getDoubleOr("z", Double.NaN));
    String ownerName = tag.getStringOr("owner_name", "");
    if (dimension == null
        || dimension.getPath().isEmpty()
        || !isFinite(position)
        || ownerName.isEmpty()
        || ownerName.length() > 16) {
      return null;
    }
    try {
      // valueOf throws IllegalArgumentException for an unknown kind, which the catch below turns
      // into a skipped pin.
      PingKind kind = PingKind.valueOf(tag.getStringOr("kind", ""));
      JsonElement targetJson = JsonParser.parseString(tag.getStringOr("target", "\"\""));
      Component target =
          ComponentSerialization.CODEC.parse(ops, targetJson).result().orElse(null);
      if (target == null) {
        return null;
      }
      return new PinnedPing(
          id.orElseThrow(),
          owner.orElseThrow(),
          ownerName,
          ResourceKey.create(Registries.DIMENSION, dimension),
          kind,
          position,
          tag.getBooleanOr("block", false),
          target,
          cleanLabel(tag.getStringOr("label", "")),
          teamName.orElseThrow(),
          tag.getIntOr("source_revision", 0));
    } catch (IllegalArgumentException | JsonParseException ex) {
      return null;
    }
  }

  private static DynamicOps<JsonElement> jsonOps(DynamicOps<?> content) {
    // Keeps the registry lookup of RegistryOps while switching the output format to JSON.
    return content instanceof RegistryOps<?> ops
        ? ops.withParent(JsonOps.INSTANCE)
        : JsonOps.INSTANCE;
  }

  /**
   * Runs of whitespace collapse to one space, leading spaces are never added and trailing ones are
   * stripped, so a label of two spaces, then "a", a tab, a tab and "b" becomes "a b". Controls,
   * code point 0xa7, format and lone surrogate chars are dropped.
   */
  private static String cleanLabel(String label) {
    StringBuilder clean = new StringBuilder(MAX_LABEL_LENGTH);
    for (int index = 0; index < label.length();) {
      int codePoint = label.codePointAt(index);
      index += Character.charCount(codePoint);
      if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
        if (!clean.isEmpty()
            && clean.charAt(clean.length() - 1) != ' '
            && clean.length() < MAX_LABEL_LENGTH) {
          clean.append(' ');
        }
        continue;
      }
      int category = Character.getType(codePoint);
      if (Character.isISOControl(codePoint)
          || codePoint == 0xa7
          || category == Character.FORMAT
          || category == Character.SURROGATE) {
        continue;
      }
      // Stops at the first code point that would pass the limit instead of skipping it, so a
      // surrogate pair is never split and no later char is appended.
      if (clean.length() + Character.charCount(codePoint) > MAX_LABEL_LENGTH) {
        break;
      }
      clean.appendCodePoint(codePoint);
    }
    return clean.toString().strip();
  }

  private static boolean isFinite(Vec3 position) {
    // A null position counts as not finite, which sends pin to the marker position.
    return position != null
        && Double.isFinite(position.x)
        && Double.isFinite(position.y)
        && Double.isFinite(position.z);
  }

  private static String teamName(Team team) {
    return team == null ? "" : team.getName();
  }
}
