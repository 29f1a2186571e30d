// Stand-in for a Bukkit server: loads plugins as the server does, hands them events and commands, and keeps one world.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    public final StandInWorld world = new StandInWorld();
    public final Map<String, StandInPlayer> players = new HashMap<>();
    public final List<String> dispatched = new ArrayList<>();
    private final File pluginsFolder;
    private final List<File> sources = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    //Loads a plugin from a jar or a classes folder: plugin.yml names it, its main class and its commands
    @SuppressWarnings("unchecked")
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        for (String command : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(command.toLowerCase(), plugin);
        }
        sources.add(source);
        // Only onEnable is called, while Bukkit calls onLoad before it.
        plugin.onEnable();
    }

    //As a server's /reload: the plugins are loaded again from where they came, the world and its players stay
    public void reload() throws Exception {
        List<File> loaded = new ArrayList<>(sources);
        sources.clear();
        commands.clear();
        // No plugin is disabled first, whereas Bukkit's reload disables each plugin before loading
        // it again.
        handlers.clear();
        for (File source : loaded) load(source);
    }

    public StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = world.add(new StandInPlayer(this, name, Arrays.asList(permissions)));
        players.put(name, player);
        return player;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String issued = sender.getName() + " issued server command: /" + commandLine;
        System.out.println(issued);
        dispatched.add(issued);
        String[] words = commandLine.split(" ");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        // No permission from plugin.yml is checked, and no usage message is sent on false, though
        // Bukkit does both.
        return plugin != null && plugin.onCommand(sender, new Command() {}, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Takes only public methods, in name order; Bukkit also takes non-public handlers declared
        // on the listener and orders them by EventPriority.
        Method[] methods = listener.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    //Hands the event to each handler that takes its type, in the order they were registered
    public <T extends Event> T call(T event) throws Exception {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception ends the call, whereas Bukkit logs it and goes on to the
                // next handler.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        return event;
    }
}
