/** The host's part (the game is not to be had): loads the mod as Fabric does, builds a small world, joins it and plays a script. */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

/**
 * Command line: {@code [--dir GAMEDIR] [--address ADDR] [SCRIPT|-]}. Each script line is one thing the player or
 * the game does (see {@link #run}); the stand-ins print what the player receives and sends.
 */
public final class Host {
    private static final int R = 3;   // built chunks: -R..R on both axes; also the view distance
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256), Map.entry("enter", 257),
            Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("delete", 261), Map.entry("right", 262),
            Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265), Map.entry("space", 32),
            Map.entry("shift", 340), Map.entry("ctrl", 341));
    /** Words each command needs after its name. */
    private static final Map<String, Integer> ARGS = Map.ofEntries(Map.entry("key", 1), Map.entry("hold", 1),
            Map.entry("release", 1), Map.entry("click", 2), Map.entry("drag", 4), Map.entry("scroll", 3),
            Map.entry("move", 3), Map.entry("look", 2), Map.entry("block", 4), Map.entry("fill", 7),
            Map.entry("entity", 4), Map.entry("frame", 1), Map.entry("dimension", 1));

    private final Path dir;
    private final class_310 mc = new class_310();
    private final class_638 overworld = new class_638("minecraft:overworld", 20251215L);
    private class_638 world = overworld, nether;
    private final Set<String> art = new HashSet<>();
    private final class_746 player = new class_746("Player");
    private final class_634 net = new class_634();
    private int mouseX = 213, mouseY = 120;
    private long nextTick = System.nanoTime();

    /** Starts the game in a game folder, loads the mod, builds the world and joins it as a server entry. */
    public Host(Path gameDir, String address) throws IOException {
        dir = Files.createDirectories(gameDir.toAbsolutePath());
        FabricLoader.getInstance().setGameDir(dir);
        mc.field_1690.setViewDistance(R);
        // Only client entrypoints run here. On a client, Fabric runs the main (ModInitializer)
        // entrypoints before them.
        for (ClientModInitializer m : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            m.onInitializeClient();
        // The game's entity textures (vanilla art, plain grey placeholders here) and the default skin.
        mc.method_1561().setTextureLookup(e -> {
            String type = e.getTypeId().substring(e.getTypeId().indexOf(':') + 1);
            return art("textures/entity/" + type + "/" + type + ".png");
        });
        art("textures/entity/player/wide/steve.png");
        buildWorld();
        player.teleport(0.5, height(0, 0) + 1, 0.5);
        world.addEntity(player);
        class_634.clientCommands = Host::clientCommand;
        player.field_3944 = net;
        mc.setNetworkHandler(net);
        mc.setCurrentServerEntry(new class_642("Server", address));
        mc.field_1687 = world;
        mc.field_1724 = player;
        // Every chunk load is signalled here before JOIN fires. In the game, JOIN follows the join
        // packet and chunk data arrives after it.
        for (class_2818 c : world.loadedChunks()) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, c);
        ClientCommandManager.registerCommands();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(net, new PacketSender() {}, mc);
    }

    /** A texture the game ships, registered once as a plain grey 64x64 placeholder. */
    private class_2960 art(String path) {
        class_2960 id = class_2960.method_60656(path);
        if (!art.add(path)) return id;
        class_1011 image = new class_1011(64, 64, false);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) image.method_61941(x, y, 0xFF8A8A8A);
        mc.method_1531().method_4616(id, new class_1043(() -> path, image));
        return id;
    }

    /** Ground height: gentle hills, flattened to a beach around the lake. */
    private static int height(int x, int z) {
        if (lakeDistance(x, z) < 13) return 63;
        return 64 + (int) Math.round(2 * Math.sin(x / 11.0) + 2 * Math.cos(z / 13.0));
    }

    private static double lakeDistance(int x, int z) { return Math.hypot(x - 24, z - 20); }

    /** Plains in the west, forest in the east; a lake with a sand beach, trees, a glass block, glowstone, a cave. */
    private void buildWorld() {
        world.setTimeOfDay(6000);
        int lo = -16 * R, hi = 16 * R + 15;
        for (int x = lo; x <= hi; x++)
            for (int z = lo; z <= hi; z++) {
                int h = height(x, z);
                double d = lakeDistance(x, z);
                world.fill(x, 30, z, x, h - 4, z, class_2246.STONE);
                world.fill(x, h - 3, z, x, h, z, d < 13 ? class_2246.SAND : class_2246.DIRT);
                if (d >= 13) world.setBlock(x, h, z, class_2246.field_10219);
                if (d < 10) {
                    int bottom = 62 - (int) Math.round((10 - d) / 2);
                    world.fill(x, bottom, z, x, 63, z, class_2246.field_10124);
                    world.fill(x, bottom, z, x, 62, z, class_2246.field_10382);
                }
            }
        world.fillBiome(0, lo, hi, hi, class_1959.FOREST);
        for (int[] t : new int[][] {{-14, -10}, {8, -22}, {18, -34}, {34, -6}, {40, -26}, {12, 40}}) tree(t[0], t[1]);
        world.fill(-36, 33, 8, -12, 36, 32, class_2246.field_10124);   // the cave
        world.setBlock(-24, 36, 20, class_2246.GLOWSTONE);
        world.setBlock(-6, height(-6, 6) + 1, 6, class_2246.GLOWSTONE);
        world.setBlock(-4, height(-4, -4), -4, class_2246.field_10033);
    }

    /** Goes through a portal: the player is put into the other world (overworld or nether), whose chunks then load. */
    private void travel(String name) {
        class_638 to = name.contains("nether") ? nether() : overworld;
        world.removeEntity(player);
        world = to;
        to.addEntity(player);
        mc.field_1687 = to;
        for (class_2818 c : to.loadedChunks()) ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(to, c);
    }

    /** A Nether of netherrack with a wide cavern (floor at 39) and a lava lake in the west. */
    private class_638 nether() {
        if (nether == null) {
            nether = new class_638("minecraft:the_nether", 20251215L);
            int lo = -16 * R, hi = 16 * R + 15;
            nether.fill(lo, 0, lo, hi, 127, hi, class_2246.NETHERRACK);
            nether.fill(lo, 40, lo, hi, 90, hi, class_2246.field_10124);
            nether.fill(lo, 40, lo, -8, 42, hi, class_2246.field_10164);
            nether.fillBiome(lo, lo, hi, hi, class_1959.NETHER_WASTES);
        }
        return nether;
    }

    private void tree(int x, int z) {
        int h = height(x, z);
        for (int dy = 3; dy <= 6; dy++) {
            int r = dy == 6 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    if (Math.abs(dx) + Math.abs(dz) < 2 * r || r == 1)
                        world.setBlock(x + dx, h + dy, z + dz, class_2246.field_10503);
        }
        world.fill(x, h + 1, z, x, h + 5, z, class_2246.OAK_LOG);
    }

    /** What the game does with a command the player typed: Fabric runs client commands, the rest goes to the server. */
    private static boolean clientCommand(String command) {
        try {
            return ClientCommandManager.executeCommand(command);
        } catch (CommandSyntaxException e) {
            class_310.method_1551().showMessage(class_2561.method_43470(e.getMessage())
                    .method_27696(class_2583.field_24360.method_36139(0xFF5555)), false);
            return true;
        }
    }

    /** One game tick (paced at 20 a second), then a frame drawn as the game draws one between ticks. */
    public void tick() {
        LockSupport.parkNanos(nextTick - System.nanoTime());
        nextTick = System.nanoTime() + 50_000_000L;
        mc.runTasks();
        if (mc.field_1724 != null) {
            player.setVelocity(player.method_23317() - player.field_6014, player.method_23318() - player.field_6036,
                    player.method_23321() - player.field_5969);
            player.updatePrevious();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        // A single frame follows each tick here, whereas the game draws frames at its own rate,
        // often several between two ticks.
        draw();
    }

    /** A frame: sky, the HUD elements the mods attached, then the open screen at the mouse. */
    private class_332 draw() {
        class_332 g = mc.newDrawContext();
        g.clear(0xFF78A7FF);
        if (mc.field_1687 != null)
            for (HudElement e : HudElementRegistry.getElementsBefore(VanillaHudElements.CHAT))
                e.render(g, class_9779.fixed(1f));
        mc.renderScreen(g, mouseX, mouseY, 1f);
        return g;
    }

    /** Leaves the server as the game does when the player quits, and gives the mod three seconds to save. */
    public void quit() {
        if (mc.field_1755 != null) mc.method_29970(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(net, mc);
        mc.field_1687 = null;
        mc.field_1724 = null;
        mc.setNetworkHandler(null);
        for (int i = 0; i < 60; i++) tick();
    }

    /** Runs one script line; blank lines and # comments do nothing, a line not understood prints {@code [host] ??}. */
    public void run(String line) {
        String l = line.strip();
        if (l.isEmpty() || l.startsWith("#")) return;
        String[] a = l.split("\\s+");
        String rest = l.substring(a[0].length()).strip();
        try {
            if (a.length <= ARGS.getOrDefault(a[0], 0) || !act(a, rest)) System.out.println("[host] ?? " + l);
        } catch (NumberFormatException e) {   // a number, key or block id not understood
            System.out.println("[host] ?? " + l);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean act(String[] a, String rest) throws IOException {
        switch (a[0]) {
            case "tick" -> { for (int n = a.length > 1 ? Integer.parseInt(a[1]) : 1; n > 0; n--) tick(); }
            case "key" -> mc.pressKey(key(a[1]), modifiers(a));
            case "hold", "release" -> class_3675.setKeyHeld(key(a[1]), a[0].equals("hold"));
            case "click" -> {
                mouse(a[1], a[2]);
                int button = has(a, "right") ? 1 : 0;
                mc.clickMouse(mouseX, mouseY, button, modifiers(a), has(a, "double"));
                mc.releaseMouse(mouseX, mouseY, button, modifiers(a));
            }
            case "drag" -> {
                mouse(a[1], a[2]);
                int x2 = Integer.parseInt(a[3]), y2 = Integer.parseInt(a[4]);
                mc.clickMouse(mouseX, mouseY, 0, 0, false);
                for (int i = 1; i <= 4; i++) {
                    int x = mouseX + (x2 - mouseX) / (5 - i), y = mouseY + (y2 - mouseY) / (5 - i);
                    mc.dragMouse(x, y, 0, 0, x - mouseX, y - mouseY);
                    mouseX = x;
                    mouseY = y;
                }
                mc.releaseMouse(x2, y2, 0, 0);
            }
            case "scroll" -> { mouse(a[1], a[2]); mc.scrollMouse(mouseX, mouseY, d(a[3])); }
            case "type" -> mc.typeText(rest);
            case "chat" -> {
                mc.showMessage(class_2561.method_43470(rest), false);
                ClientReceiveMessageEvents.CHAT.invoker()
                        .onReceiveChatMessage(class_2561.method_43470(rest), null, null, null, Instant.now());
            }
            case "game" -> {
                mc.showMessage(class_2561.method_43470(rest), false);
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(rest), false);
            }
            case "command" -> net.method_45730(rest.startsWith("/") ? rest.substring(1) : rest);
            case "chatclick" -> { if (!mc.clickChat(rest)) System.out.println("[host] no chat button: " + rest); }
            case "payload" -> ClientPlayNetworking.deliver(
                    new class_8710.class_9154<>(class_2960.method_60655("brasazo", "harita")),
                    new class_2540(rest.getBytes(StandardCharsets.UTF_8)));
            case "move" -> player.setPosition(d(a[1]), d(a[2]), d(a[3]));
            case "look" -> { player.setYaw(Float.parseFloat(a[1])); player.setPitch(Float.parseFloat(a[2])); }
            case "dimension" -> travel(a[1]);
            case "block" -> world.setBlockState(new class_2338(i(a[1]), i(a[2]), i(a[3])), block(a[4]).method_9564());
            case "fill" -> world.fill(i(a[1]), i(a[2]), i(a[3]), i(a[4]), i(a[5]), i(a[6]), block(a[7]));
            case "entity" -> {
                class_1297 e = class_1297.create(a[1]);
                e.teleport(d(a[2]), d(a[3]), d(a[4]));
                world.addEntity(e);
            }
            case "die", "respawn" -> {
                player.setDead(a[0].equals("die"));
                if (a[0].equals("respawn")) player.teleport(0.5, height(0, 0) + 1, 0.5);
            }
            case "sleep", "wake" -> player.setSleeping(a[0].equals("sleep"));
            case "frame" -> {
                Path file = dir.resolve(rest);
                Files.createDirectories(file.toAbsolutePath().getParent());
                draw().saveAsPng(file);
                System.out.println("[frame] " + rest);
            }
            case "modmenu" -> {
                ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
                mc.method_29970(api.getModConfigScreenFactory().create(mc.field_1755));
            }
            default -> { return false; }
        }
        return true;
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }

    private void mouse(String x, String y) { mouseX = i(x); mouseY = i(y); }

    private static boolean has(String[] a, String word) {
        for (int k = 1; k < a.length; k++) if (a[k].equalsIgnoreCase(word)) return true;
        return false;
    }

    private static int modifiers(String[] a) { return (has(a, "shift") ? 1 : 0) | (has(a, "ctrl") ? 2 : 0); }

    /** GLFW key code of a key name: a letter, digit, '=' or '-', or Escape, Enter, Tab, arrows (Up...), Space ... */
    private static int key(String name) {
        if (name.length() == 1 && (Character.isLetterOrDigit(name.charAt(0)) || "=-".contains(name)))
            return Character.toUpperCase(name.charAt(0));
        Integer k = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (k == null) throw new NumberFormatException(name);
        return k;
    }

    private static class_2248 block(String id) {
        class_2960 key = class_2960.method_12829(id.contains(":") ? id : "minecraft:" + id);
        class_2248 b = class_7923.field_41175.method_63535(key);
        if (!class_7923.field_41175.method_10221(b).equals(key)) throw new NumberFormatException(id);
        return b;
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("");
        String address = "localhost", script = "-";
        for (int k = 0; k < args.length; k++) {
            switch (args[k]) {
                case "--dir" -> gameDir = Path.of(args[++k]);
                case "--address" -> address = args[++k];
                default -> script = args[k];
            }
        }
        Host host = new Host(gameDir, address);
        try (BufferedReader in = script.equals("-")
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(script), StandardCharsets.UTF_8)) {
            for (String line; (line = in.readLine()) != null; ) host.run(line);
        }
        host.quit();
    }
}
