// Stand-in for a living entity in the stand-in world.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

public class StandInEntity implements LivingEntity {
    public final List<PotionEffect> effects = new ArrayList<>();
    public String customName;
    public boolean customNameVisible;
    private final StandInWorld world;
    private final EntityType type;
    private final Location location;
    private final UUID uniqueId = UUID.randomUUID();

    StandInEntity(StandInWorld world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return world;
    }

    public void remove() {
        world.entities.values().remove(this);
    }

    /**
     * Ignores force, unlike Bukkit, and keeps every effect added, duplicates included.
     */
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        return effects.add(effect);
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    @Override
    public String toString() {
        return type + " " + uniqueId + " name " + customName + (customNameVisible ? " (shown)" : " (hidden)") + " effects " + effects;
    }
}
