// Stand-in for the host program's class ObjectProperty: only the members this project calls.
package com.ralranor.sweethome3d.model;

/**
 * An additional property of a piece of furniture: its name and the type of its value.
 */
public class ObjectProperty {
    public enum Type {STRING, BOOLEAN, INTEGER, NUMBER, DATE, CONTENT, ANY}

    private final String name;
    private final Type type;

    public ObjectProperty(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public Type getType() {
        return this.type;
    }
}
