// Stand-in for Minecraft 1.21.1: EntityArgument, written from what the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player name or a selector (@s itself, @p nearest player, @a all players), resolved when the command runs. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static EntityArgument players() { return new EntityArgument(false); }

    public static EntityArgument entity() { return new EntityArgument(true); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getPlayers(context, name).iterator().next();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : context.getArgument(name, Selector.class).find(context.getSource()))
            if (e instanceof ServerPlayer p) players.add(p);
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found.get(0);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readToken();
        // Only plain names and @s, @p, @a parse here, while Minecraft also accepts @e, @r, @n,
        // UUIDs and bracketed selector options.
        boolean ok = text.equals("@s") || text.equals("@p") || text.equals("@a") || text.matches("[A-Za-z0-9_]{1,16}");
        String problem = !ok ? "Invalid name or selector '" + text + "'"
                : single && text.equals("@a") ? "Only one entity is allowed, but the provided selector allows more than one"
                : null;
        if (problem != null) {
            reader.setCursor(start);
            throw reader.error(problem);
        }
        return new Selector(text);
    }

    /** The parsed name or selector. */
    public record Selector(String text) {
        /**
         * No permission check here, unlike Minecraft, which refuses @ selectors to sources below
         * level 2.
         */
        public List<Entity> find(CommandSourceStack source) {
            List<Entity> out = new ArrayList<>();
            List<ServerPlayer> online = source.getServer() == null ? List.of() : source.getServer().getPlayerList().getPlayers();
            switch (text) {
                case "@s" -> {
                    if (source.getEntity() != null) out.add(source.getEntity());
                }
                case "@a" -> out.addAll(online);
                case "@p" -> online.stream().filter(p -> p.level() == source.getLevel())
                        .min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).ifPresent(out::add);
                default -> online.stream().filter(p -> p.getName().getString().equals(text)).findFirst().ifPresent(out::add);
            }
            return out;
        }
    }
}
