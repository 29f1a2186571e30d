// Stand-in for a player on the stand-in server: it has the permissions it was given, or all when '*' made it an op.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class StandInPlayer extends StandInEntity implements Player {
    public final List<String> messages = new ArrayList<>();
    private final StandInServer server;
    private final String name;
    private final List<String> permissions;

    StandInPlayer(StandInServer server, String name, List<String> permissions) {
        super(server.world, EntityType.PLAYER, new Location(server.world, 0, 64, 0));
        this.server = server;
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains("*") || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
        messages.add(message);
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    //Right-clicks entity N; tells whether that was cancelled
    public boolean click(int number) throws Exception {
        return server.call(new PlayerInteractEntityEvent(this, server.world.get(number))).isCancelled();
    }

    //Attacks entity N; unless that was cancelled, N dies and leaves the world
    public boolean hit(int number) throws Exception {
        StandInEntity entity = server.world.get(number);
        if (server.call(new EntityDamageByEntityEvent(this, entity)).isCancelled()) return true;
        server.call(new EntityDeathEvent(entity));
        entity.remove();
        return false;
    }
}
