// Stand-in for the Paper server, which no registry here serves: a console that loads the plug-in
// named in plugin.yml and plays the server's part for each line it reads.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.TextComponent;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    /** The server that is running; the static API reaches it here. */
    public static ConsoleServer current;

    public final PrintStream out;
    /** Every player seen since the start, by lower-case name. */
    public final Map<String, Player> players = new HashMap<>();
    /** plugin.yml's commands, by name and alias. */
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final PluginManager pluginManager = new PluginManager();
    public final World world = new World();
    private final File folder;
    private final CommandSender console = new CommandSender() {
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { out.println(plain(message)); }
    };
    private JavaPlugin plugin;

    public ConsoleServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        current = this;
    }

    /** Server folder: the first argument, default run/. Reads lines until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File(args.length > 0 ? args[0] : "run"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        String line;
        while (running && (line = in.readLine()) != null) running = server.run(line);
        if (running) server.stop();
    }

    /** Loads plugin.yml's main class with its data folder and commands, then enables it. */
    public void start() throws ReflectiveOperationException {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(
                new InputStreamReader(getClass().getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        for (String name : yml.getConfigurationSection("commands").getKeys(false)) {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            yml.getStringList("commands." + name + ".aliases").forEach(alias -> commands.put(alias, command));
        }
        plugin = (JavaPlugin) Class.forName(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + yml.getString("name")), yml.getString("name"));
        plugin.onEnable();
        out.println("Enabled " + yml.getString("name") + " " + yml.getString("version"));
    }

    public void stop() {
        plugin.onDisable();
        out.println("Stopped");
    }

    /** Runs one console line; false once it was stop. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "stop" -> {
                    stop();
                    return false;
                }
                case "join" -> {
                    players.computeIfAbsent(w[1].toLowerCase(), n -> new Player(w[1])).online = true;
                    out.println(w[1] + " joined");
                }
                case "quit" -> {
                    Player player = player(w[1]);
                    player.closeInventory();
                    player.online = false;
                    out.println(w[1] + " left");
                }
                case "op" -> player(w[1]).op = true;
                case "give" -> player(w[1]).getInventory().addItem(
                        ItemStack.of(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
                case "drag" -> drag(player(w[1]), Arrays.stream(w, 2, w.length).map(Integer::valueOf).collect(Collectors.toSet()));
                case "close" -> player(w[1]).closeInventory();
                case "look" -> look(player(w[1]));
                default -> {
                    if (w[0].startsWith("/")) command(console, w);
                    else if (w.length > 1 && w[1].startsWith("/")) command(player(w[0]), Arrays.copyOfRange(w, 1, w.length));
                    else out.println("Unknown line: " + line);
                }
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e + (e.getCause() != null ? " caused by " + e.getCause() : ""));
        }
        return true;
    }

    /** Colour codes left out, as a console shows text. */
    public static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null || !player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) out.println("Unknown command: " + label);
        else command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /** Fires the click; when no handler cancelled it, the stack moves as a shift-click moves it. */
    private void click(Player player, int rawSlot, boolean right) {
        InventoryView view = openView(player);
        InventoryClickEvent event = new InventoryClickEvent(view, player, rawSlot, right);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        Inventory top = view.getTopInventory();
        Inventory own = player.getInventory();
        if (rawSlot < top.getSize()) {
            ItemStack item = top.getItem(rawSlot);
            if (item == null) return;
            top.setItem(rawSlot, null);
            own.addItem(item).values().forEach(left -> top.setItem(rawSlot, left));
        } else {
            int slot = rawSlot - top.getSize();
            int free = top.firstEmpty();
            if (own.getItem(slot) == null || free < 0) return;
            // From the player's own slots, the stack only fills the first empty top slot, and
            // nothing happens when the top is full. A Paper shift-click would first merge it into
            // matching stacks.
            top.setItem(free, own.getItem(slot));
            own.setItem(slot, null);
        }
    }

    private void drag(Player player, Set<Integer> rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(openView(player), player, rawSlots);
        pluginManager.callEvent(event);
        // Slots stay unchanged even when the drag is allowed, unlike Paper, where an uncancelled
        // drag spreads the dragged stack over those slots.
        out.println("drag " + (event.isCancelled() ? "cancelled" : "allowed"));
    }

    private void look(Player player) {
        if (player.getOpenInventory() != null) {
            Inventory top = player.getOpenInventory().getTopInventory();
            out.println("view: " + plain(((TextComponent) top.title()).content()));
            print(top);
        }
        out.println("inventory of " + player.getName() + ":");
        print(player.getInventory());
    }

    private void print(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            String name = item.getItemMeta() != null && item.getItemMeta().displayName() instanceof TextComponent text
                    ? " \"" + plain(text.content()) + "\"" : "";
            out.println("  " + i + ": " + item.getType() + " x" + item.getAmount() + name);
        }
    }

    private InventoryView openView(Player player) {
        if (player.getOpenInventory() == null) throw new IllegalStateException(player.getName() + " has nothing open");
        return player.getOpenInventory();
    }
}
