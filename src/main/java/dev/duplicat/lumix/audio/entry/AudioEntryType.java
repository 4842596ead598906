/*
 * Lists entry kinds by the path prefix each uses, which AudioEntryManager.getByType matches
 * against the start of entry paths.
 */
package dev.duplicat.lumix.audio.entry;

public enum AudioEntryType {

    BANK("bank:/"),
    EVENT("event:/"),
    BUS("bus:/"),
    PARAMETER("parameter:/"),
    PORT("port:/"),
    VCA("vca:/"),
    SNAPSHOT("snapshot:/");

    private final String prefix;
    AudioEntryType(final String prefix) { this.prefix = prefix; }
    public String getPrefix() { return this.prefix; }
}
