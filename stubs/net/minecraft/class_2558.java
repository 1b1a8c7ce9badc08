/** Stand-in for Minecraft's ClickEvent (class_2558): the two kinds the mod builds. */
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    /** ClickEvent.OpenUrl: opens a web page. */
    record class_10608(URI uri) implements class_2558 {}

    /** ClickEvent.RunCommand: runs a command (with or without the leading slash). */
    record class_10609(String command) implements class_2558 {}
}
