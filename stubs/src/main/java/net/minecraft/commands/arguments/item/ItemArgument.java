// Stand-in for Minecraft 1.21.1: ItemArgument, written from what the mod calls.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Optional;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** An item id such as {@code minecraft:stone} or {@code pu_dragon:x}, looked up in the item registry. */
public class ItemArgument implements ArgumentType<ItemInput> {
    private final CommandBuildContext context;

    private ItemArgument(CommandBuildContext context) {
        this.context = context;
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static ItemInput getItem(CommandContext<?> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a bare id is read, while Minecraft also accepts bracketed item components after it.
        String text = reader.readToken();
        ResourceLocation id = ResourceLocation.tryParse(text);
        Optional<Item> item = id == null ? Optional.empty() : context.lookupItem(id);
        if (item.isEmpty()) {
            reader.setCursor(start);
            throw reader.error("Unknown item '" + text + "'");
        }
        return new ItemInput(item.get());
    }
}
