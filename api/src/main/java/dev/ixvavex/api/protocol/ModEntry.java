/*
 * Holds one mod's id, name and version strings and encodes them as fields 1 to 3, and ModList
 * writes each entry as its own nested bytes field. The constructor maps null to "". read starts
 * from empty strings, bounds each by MAX_STRING, keeps the last repeated value and skips unknown
 * fields.
 */
package dev.ixvavex.api.protocol;

/**
 * One installed mod on the client side, as reported in a {@link ModList}.
 */
public final class ModEntry {
    public final String id;
    public final String name;
    public final String version;

    public ModEntry(String id, String name, String version) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.version = version == null ? "" : version;
    }

    public void write(WireWriter out) {
        out.string(1, id);
        out.string(2, name);
        out.string(3, version);
    }

    public static ModEntry read(WireReader in) {
        String id = "";
        String name = "";
        String version = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: id = in.readString(TehoProtocol.MAX_STRING); break;
                case 2: name = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: version = in.readString(TehoProtocol.MAX_STRING); break;
                default: in.skip(); break;
            }
        }
        return new ModEntry(id, name, version);
    }

    @Override
    public String toString() {
        return "ModEntry{id=" + id + ", name=" + name + ", version=" + version + "}";
    }
}
