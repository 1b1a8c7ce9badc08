/** Stand-in for Minecraft's MinecraftClient (class_310): the client singleton, task queue and host input/frame helpers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Stand-in for Minecraft's MinecraftClient (class_310): the singleton the mod reads (world, player, screen, text
 * renderer, options, keyboard, window, textures, network handler), a task queue run on the client thread, and
 * host helpers to deliver input and draw frames.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    /** world. */
    public class_638 field_1687;
    /** player. */
    public class_746 field_1724;
    /** currentScreen. */
    public class_437 field_1755;
    /** textRenderer. */
    public final class_327 field_1772 = new class_327();
    /** options. */
    public final class_315 field_1690 = new class_315();
    /** keyboard. */
    public final class_309 field_1774 = new class_309();

    private final class_1041 window = new class_1041(854, 480, 2);
    private final class_3300 resourceManager = class_3300.classpath();
    private final class_1060 textureManager = new class_1060(resourceManager);
    private final class_898 entityRenderDispatcher = new class_898();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Message> messages = new ArrayList<>();
    private Thread thread;
    private class_642 currentServerEntry;
    private class_634 networkHandler;
    private class_1132 server;
    /**
     * A fixed value in this stub, unlike Minecraft, which reports the frame rate it measured over
     * the last second.
     */
    private int currentFps = 60;

    /** A chat (or overlay / action bar) line shown to the player. */
    public record Message(class_2561 text, boolean overlay) {}

    /** Creates the client and makes it the instance; the calling thread becomes the client thread. */
    public class_310() {
        this.thread = Thread.currentThread();
        instance = this;
    }

    /** getInstance. */
    public static class_310 method_1551() { return instance; }

    // ------------------------------------------------------------------ game API used by the mod

    /** Runs the task now when on the client thread with nothing queued, otherwise queues it for {@link #runTasks()}. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) task.run();
        else tasks.add(task);
    }

    /** setScreenAndRender: the old screen is removed, the new one initialised at the scaled window size. */
    public void method_29970(class_437 screen) {
        class_437 old = field_1755;
        // This stub only swaps the screen, prints its name and initialises it, unlike Minecraft's
        // setScreenAndRender, which also draws a frame at once; and setScreen(null) with no world
        // open gives no screen here, whereas Minecraft opens the title screen.
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        String name = screen == null ? "none" : screenName(screen);
        System.out.println("[screen] " + name);
        if (screen != null) screen.init(this, window.getScaledWidth(), window.getScaledHeight());
    }

    private static String screenName(class_437 s) {
        String n = s.getClass().getSimpleName();
        return n.isEmpty() ? s.getClass().getName() : n;
    }

    /** getWindow. */
    public class_1041 method_22683() { return window; }

    /** getCurrentServerEntry. */
    public class_642 method_1558() { return currentServerEntry; }

    /** getNetworkHandler (null when not connected). */
    public class_634 method_1562() { return networkHandler; }

    /** getTextureManager. */
    public class_1060 method_1531() { return textureManager; }

    /** getEntityRenderDispatcher. */
    public class_898 method_1561() { return entityRenderDispatcher; }

    /** getCurrentFps. */
    public int method_47599() { return currentFps; }

    /** getServer: the integrated (singleplayer) server, null on a remote server. */
    public class_1132 method_1576() { return server; }

    /** Shows a line to the player (what ClientPlayerEntity.sendMessage does): kept and printed. */
    public void showMessage(class_2561 text, boolean overlay) {
        messages.add(new Message(text, overlay));
        System.out.println((overlay ? "[overlay] " : "[chat] ") + text.getString());
    }

    // ------------------------------------------------------------------ host helpers: setup

    /** Runs the queued tasks (call once per tick on the client thread). */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public void setCurrentServerEntry(class_642 entry) { currentServerEntry = entry; }

    public void setNetworkHandler(class_634 handler) { networkHandler = handler; }

    public List<Message> getMessages() { return List.copyOf(messages); }

    /**
     * Clicks the most recent chat piece whose text contains {@code label} and that has a click event: a
     * RunCommand is sent through the network handler, an OpenUrl is printed. Returns false when none is found.
     */
    public boolean clickChat(String label) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            class_2558[] found = {null};
            messages.get(i).text().visitStyled(class_2583.field_24360, (style, s) -> {
                if (found[0] == null && style.getClickEvent() != null && s.contains(label)) found[0] = style.getClickEvent();
            });
            if (found[0] != null) {
                runClickEvent(found[0]);
                return true;
            }
        }
        return false;
    }

    /** Runs a click event as the chat screen does. */
    public void runClickEvent(class_2558 event) {
        if (event instanceof class_2558.class_10609 run) {
            String c = run.command().startsWith("/") ? run.command().substring(1) : run.command();
            if (networkHandler != null) networkHandler.method_45730(c);
        } else if (event instanceof class_2558.class_10608 url) {
            // The link is only printed here, unlike Minecraft, which by default first shows a
            // screen asking to confirm the link before it opens the browser.
            System.out.println("[open-url] " + url.uri());
        }
    }

    // ------------------------------------------------------------------ host helpers: frames and input

    /** A fresh drawing context of the scaled window size. */
    public class_332 newDrawContext() {
        return new class_332(this, window.getScaledWidth(), window.getScaledHeight());
    }

    /** Draws the open screen (background then render), if any. */
    public void renderScreen(class_332 context, int mouseX, int mouseY, float tickDelta) {
        if (field_1755 != null) field_1755.renderWithBackground(context, mouseX, mouseY, tickDelta);
    }

    /**
     * A key press as the game's keyboard delivers it: to the open screen if there is one, otherwise counted on
     * the key bindings. modifiers: 1 shift, 2 ctrl, 4 alt.
     */
    public boolean pressKey(int key, int modifiers) {
        if (field_1755 != null) return field_1755.method_25404(new class_11908(key, 0, modifiers));
        class_304.press(key);
        return true;
    }

    /** Typed text: each character to the open screen. */
    public void typeText(String text) {
        if (field_1755 == null) return;
        for (char c : text.toCharArray()) {
            if (field_1755 == null) return;
            field_1755.charTyped(c);
        }
    }

    /** A mouse click at scaled coordinates on the open screen (doubled: a second click in quick succession). */
    public boolean clickMouse(double x, double y, int button, int modifiers, boolean doubled) {
        return field_1755 != null && field_1755.method_25402(new class_11909(x, y, button, modifiers), doubled);
    }

    public boolean releaseMouse(double x, double y, int button, int modifiers) {
        return field_1755 != null && field_1755.method_25406(new class_11909(x, y, button, modifiers));
    }

    /** A drag to (x, y) by (dx, dy) with the button held. */
    public boolean dragMouse(double x, double y, int button, int modifiers, double dx, double dy) {
        return field_1755 != null && field_1755.method_25403(new class_11909(x, y, button, modifiers), dx, dy);
    }

    public boolean scrollMouse(double x, double y, double vertical) {
        return field_1755 != null && field_1755.method_25401(x, y, 0, vertical);
    }
}
