// Stand-in for a Bukkit world: it numbers its entities, players too, in the order they came.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class StandInWorld implements World {
    public final Map<Integer, StandInEntity> entities = new LinkedHashMap<>();
    private int count;

    <T extends StandInEntity> T add(T entity) {
        entities.put(++count, entity);
        return entity;
    }

    public StandInEntity get(int number) {
        return entities.get(number);
    }

    public LivingEntity spawnCreature(Location location, EntityType type) {
        return add(new StandInEntity(this, type, location));
    }

    @Override
    public String toString() {
        return "world";
    }
}
