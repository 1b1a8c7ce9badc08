/** Stand-in for Brigadier's CommandContext: the source and the parsed argument values of one run. */
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.Map;

public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        // The source and input are dropped here, whereas Brigadier's context keeps the source for
        // getSource().
        this.arguments = Collections.unmodifiableMap(arguments);
    }

    /** The parsed value of an argument; an unknown name or wrong class throws IllegalArgumentException. */
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name))
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object value = arguments.get(name);
        if (!clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        return clazz.cast(value);
    }
}
