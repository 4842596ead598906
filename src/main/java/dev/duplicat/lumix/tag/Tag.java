/*
 * Holds a tag name, marked @Export and otherwise readable only through its getter.
 */
package dev.duplicat.lumix.tag;

import dev.duplicat.lumix.node.Export;

public class Tag {

    @Export
    private String name;

    public Tag() {
    }

    public String getName() {
        return name;
    }
}
