// Stand-in for Minecraft 1.21.1 and Dragon Survival: the few built-in commands a player needs to set up a game (written for the launcher).
package net.minecraft.commands;

import by.dragonsurvivalteam.dragonsurvival.common.capability.DragonStateProvider;
import by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * /effect give, /enchant, /tag, /setblock, /fill, /summon (vanilla) and /dragon, /cast (Dragon Survival's species
 * choice and ability casting), all for operators (level 2); /op and /deop (level 4 or 0). Coordinates may be relative (~).
 */
public final class BuiltinCommands {
    private static final Predicate<CommandSourceStack> OP = s -> s.hasPermission(2);
    /** /op and /deop: level 3, or the single-player host (a world opened with cheats lets its owner change that). */
    private static final Predicate<CommandSourceStack> OPERATORS = s -> s.hasPermission(3)
            || s.getPlayer() != null && !s.getServer().isDedicatedServer();
    /** The most blocks one /fill may set. */
    private static final int FILL_LIMIT = 32768;

    /** A namespaced id such as minecraft:speed (the namespace defaults to minecraft). */
    private static final ArgumentType<ResourceLocation> ID = r -> {
        int start = r.getCursor();
        String token = r.readToken();
        ResourceLocation id = token.isEmpty() ? null : ResourceLocation.tryParse(token);
        if (id == null) {
            r.setCursor(start);
            throw r.error("Invalid ID '" + token + "'");
        }
        return id;
    };

    /** Three coordinates, each a number, ~ or ~offset. */
    private static final ArgumentType<String[]> POS = r -> {
        String[] parts = new String[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!r.canRead() || r.peek() != ' ') throw r.error("Incomplete (expected 3 coordinates)");
                r.skip();
            }
            int start = r.getCursor();
            String t = r.readToken();
            // Accepts only numbers and ~ forms such as ~, ~3 or ~-1.5; vanilla also takes ^ local
            // coordinates, which fail here.
            if (!t.matches("~?(-?\\d+(\\.\\d+)?)?") || t.isEmpty()) {
                r.setCursor(start);
                throw r.error("Expected a coordinate, found '" + t + "'");
            }
            parts[i] = t;
        }
        return parts;
    };

    /** Dragon Survival growth, 0 (newborn) to 1 (grown). */
    private static final ArgumentType<Double> GROWTH = r -> {
        int start = r.getCursor();
        String t = r.readToken();
        try {
            double v = Double.parseDouble(t);
            if (v >= 0 && v <= 1) return v;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        r.setCursor(start);
        throw r.error("Growth must be a number from 0 to 1, found '" + t + "'");
    };

    private BuiltinCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // With no duration, every effect lasts 30 seconds (600 ticks) here; vanilla gives instant
        // effects 1 tick. Vanilla also takes infinite and a hideParticles flag, and accepts any
        // entities as targets, not only players.
        d.register(Commands.literal("effect").requires(OP).then(Commands.literal("give")
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("effect", ID).executes(c -> effect(c, 30, 0))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                        IntegerArgumentType.getInteger(c, "amplifier")))))))));
        // Any level from 1 to 255 on any held item is accepted here; vanilla refuses a level above
        // the enchantment's maximum, and an item the enchantment does not fit or conflicts with.
        d.register(Commands.literal("enchant").requires(OP).then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("enchantment", ID).executes(c -> enchant(c, 1))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 255))
                                .executes(c -> enchant(c, IntegerArgumentType.getInteger(c, "level")))))));
        // Players only, and no list subcommand; vanilla's /tag takes any entities and also has
        // list.
        d.register(Commands.literal("tag").requires(OP).then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.literal("add").then(Commands.argument("name", StringArgumentType.word()).executes(c -> tag(c, true))))
                .then(Commands.literal("remove").then(Commands.argument("name", StringArgumentType.word()).executes(c -> tag(c, false))))));
        // No destroy, keep or replace mode and no block states here; vanilla /setblock takes both.
        d.register(Commands.literal("setblock").requires(OP).then(Commands.argument("pos", POS)
                .then(Commands.argument("block", ID).executes(BuiltinCommands::setblock))));
        // None of vanilla's fill modes (destroy, hollow, keep, outline, replace) are offered here.
        d.register(Commands.literal("fill").requires(OP).then(Commands.argument("from", POS).then(Commands.argument("to", POS)
                .then(Commands.argument("block", ID).executes(BuiltinCommands::fill)))));
        // No NBT argument here; vanilla takes one after the position.
        d.register(Commands.literal("summon").requires(OP).then(Commands.argument("entity", ID).executes(c -> summon(c, false))
                .then(Commands.argument("pos", POS).executes(c -> summon(c, true)))));
        d.register(Commands.literal("dragon").requires(OP)
                .then(Commands.literal("human").executes(c -> dragon(c, null, 0)))
                .then(Commands.argument("species", ID).executes(c -> dragon(c, c.getArgument("species", ResourceLocation.class), 0))
                        .then(Commands.argument("growth", GROWTH).executes(c -> dragon(c,
                                c.getArgument("species", ResourceLocation.class), c.getArgument("growth", Double.class))))));
        // Targets must be online players here; vanilla /op and /deop take game profiles, so the
        // player need not be online.
        d.register(Commands.literal("op").requires(OPERATORS).then(Commands.argument("targets", EntityArgument.players()).executes(c -> op(c, true))));
        d.register(Commands.literal("deop").requires(OPERATORS).then(Commands.argument("targets", EntityArgument.players()).executes(c -> op(c, false))));
        d.register(Commands.literal("cast").requires(OP).then(Commands.argument("ability", ID).executes(c -> cast(c, 20))
                .then(Commands.argument("ticks", IntegerArgumentType.integer(0, 72000))
                        .executes(c -> cast(c, IntegerArgumentType.getInteger(c, "ticks"))))));
    }

    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("effect", ResourceLocation.class);
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown effect: " + id));
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        int done = 0;
        for (ServerPlayer p : targets) if (p.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier))) done++;
        if (done == 0) throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        String who = targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " targets";
        c.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + who), true);
        return done;
    }

    /** Enchants the item each target holds in its main hand. */
    private static int enchant(CommandContext<CommandSourceStack> c, int level) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("enchantment", ResourceLocation.class);
        Holder<Enchantment> enchantment = BuiltInRegistries.ENCHANTMENT.getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown enchantment: " + id));
        int done = 0;
        for (ServerPlayer p : EntityArgument.getPlayers(c, "targets")) {
            ItemStack held = p.getMainHandItem();
            if (held.isEmpty()) continue;
            held.enchant(enchantment, level);
            done++;
        }
        if (done == 0) throw new CommandSyntaxException("No target is holding an item in its main hand");
        int n = done;
        c.getSource().sendSuccess(() -> Component.literal("Applied enchantment " + id + " " + level + " to " + n + " item(s)"), true);
        return done;
    }

    private static int tag(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "name");
        int done = 0;
        for (ServerPlayer p : EntityArgument.getPlayers(c, "targets")) if (add ? p.addTag(name) : p.removeTag(name)) done++;
        if (done == 0) throw new CommandSyntaxException("Nothing changed. " + (add ? "The player already has that tag" : "The player doesn't have that tag"));
        String msg = (add ? "Added tag '" : "Removed tag '") + name + (add ? "' to " : "' from ") + done + " player(s)";
        c.getSource().sendSuccess(() -> Component.literal(msg), true);
        return done;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = blockPos(c.getSource(), c.getArgument("pos", String[].class));
        ResourceLocation id = c.getArgument("block", ResourceLocation.class);
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + id + "'"));
        if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL))
            throw new CommandSyntaxException("Could not set the block");
        c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    /** Sets every block of the box between the two corners (both included). */
    private static int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos a = blockPos(c.getSource(), c.getArgument("from", String[].class));
        BlockPos b = blockPos(c.getSource(), c.getArgument("to", String[].class));
        ResourceLocation id = c.getArgument("block", ResourceLocation.class);
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + id + "'"));
        long size = (long) (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
        // A fixed limit here; in vanilla the commandModificationBlockLimit game rule sets it,
        // 32768 by default.
        if (size > FILL_LIMIT) throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + size + ")");
        ServerLevel level = c.getSource().getLevel();
        int filled = 0;
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                    if (level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL)) filled++;
        if (filled == 0) throw new CommandSyntaxException("No blocks were filled");
        int n = filled;
        c.getSource().sendSuccess(() -> Component.literal("Successfully filled " + n + " block(s)"), true);
        return filled;
    }

    private static int summon(CommandContext<CommandSourceStack> c, boolean withPos) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        // Only the player type is refused here; vanilla refuses every entity type that cannot be
        // summoned.
        if (type == null || type == EntityType.PLAYER) throw new CommandSyntaxException("Unable to summon entity " + id);
        // Absolute x and z are used as typed here; vanilla centres a whole-number x or z on its
        // block, so 10 64 10 gives 10.5, 64, 10.5.
        Vec3 pos = withPos ? position(c.getSource(), c.getArgument("pos", String[].class)) : c.getSource().getPosition();
        ServerLevel level = c.getSource().getLevel();
        Entity entity = type.create(level);
        entity.teleportTo(pos.x, pos.y, pos.z);
        if (!level.addFreshEntity(entity)) throw new CommandSyntaxException("Unable to summon entity " + id);
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }

    /** Makes the players operators (level 4) or takes that away (level 0). */
    private static int op(CommandContext<CommandSourceStack> c, boolean op) throws CommandSyntaxException {
        int done = 0;
        for (ServerPlayer p : EntityArgument.getPlayers(c, "targets")) {
            if (p.hasPermissions(4) == op) continue;
            // Always level 4 here; vanilla grants the server's op-permission-level setting, which
            // is 4 by default.
            p.setPermissionLevel(op ? 4 : 0);
            done++;
            String msg = "Made " + p.getName().getString() + (op ? " a server operator" : " no longer a server operator");
            c.getSource().sendSuccess(() -> Component.literal(msg), true);
        }
        if (done == 0) throw new CommandSyntaxException(op ? "Nothing changed. The player already is an operator" : "Nothing changed. The player is not an operator");
        return done;
    }

    /** Dragon Survival: the player becomes a dragon of the species at the growth, or human (species null). */
    private static int dragon(CommandContext<CommandSourceStack> c, ResourceLocation species, double growth) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        DragonStateProvider.getData(player).setSpecies(species, growth);
        String msg = player.getName().getString() + (species == null ? " is now human" : " is now a dragon of species " + species + ", growth " + growth);
        c.getSource().sendSuccess(() -> Component.literal(msg), true);
        return 1;
    }

    /** Dragon Survival: the player casts the ability for the given ticks. */
    private static int cast(CommandContext<CommandSourceStack> c, int ticks) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ResourceLocation id = c.getArgument("ability", ResourceLocation.class);
        MagicData.getData(player).startCasting(id, ticks);
        c.getSource().sendSuccess(() -> Component.literal(player.getName().getString() + " is casting " + id + " for " + ticks + " ticks"), true);
        return 1;
    }

    private static Vec3 position(CommandSourceStack source, String[] p) {
        Vec3 o = source.getPosition();
        return new Vec3(coordinate(p[0], o.x), coordinate(p[1], o.y), coordinate(p[2], o.z));
    }

    private static BlockPos blockPos(CommandSourceStack source, String[] p) {
        Vec3 v = position(source, p);
        return BlockPos.containing(v.x, v.y, v.z);
    }

    private static double coordinate(String t, double origin) {
        if (!t.startsWith("~")) return Double.parseDouble(t);
        return origin + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0);
    }
}
