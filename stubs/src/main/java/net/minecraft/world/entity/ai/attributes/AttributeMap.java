// Stand-in for Minecraft 1.21.1: AttributeMap, written from what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.Holder;

/** The attributes of one living entity; an instance is made on first use for each attribute the entity has. */
public class AttributeMap {
    private final Predicate<Holder<Attribute>> supported;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(Predicate<Holder<Attribute>> supported) { this.supported = supported; }

    /** null when the entity does not have this attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        if (!supported.test(attribute)) return null;
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    /** Makes this map's attributes equal to the other's (base values and modifiers), as the client copy is kept. */
    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance theirs : other.instances.values()) {
            AttributeInstance mine = getInstance(theirs.getAttribute());
            if (mine != null) mine.replaceFrom(theirs);
        }
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Entity has no attribute " + attribute);
        return inst.getValue();
    }
}
