/*
 * Holds one player's row: an id, a name, health, an alive flag, a kill count and an item string,
 * written as fields 1 to 6. It is not a Message on its own. ObserverTeam nests each one as a bytes
 * block, and read decodes such a block field by field, keeping defaults for absent fields.
 */
package dev.ixvavex.api.protocol;

public final class ObserverPlayer {
    public final String player;
    public final String name;
    public final int health;
    public final boolean alive;
    public final int kills;
    public final String item;

    public ObserverPlayer(String player, String name, int health, boolean alive, int kills, String item) {
        this.player = player == null ? "" : player;
        this.name = name == null ? "" : name;
        this.health = health;
        this.alive = alive;
        this.kills = kills;
        this.item = item == null ? "" : item;
    }

    public void write(WireWriter out) {
        out.string(1, player);
        out.string(2, name);
        // health and kills go through the unsigned writer, whereas ObserverTeam's score uses the
        // signed sint writer.
        out.uint(3, health);
        out.bool(4, alive);
        out.uint(5, kills);
        out.string(6, item);
    }

    public static ObserverPlayer read(WireReader in) {
        String player = "", name = "";
        // Absent numeric fields decode as 0 and alive as false, so a block that is missing field 4
        // reads as not alive.
        int health = 0, kills = 0;
        boolean alive = false;
        String item = "";
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1 -> player = in.readString(TehoProtocol.MAX_STRING);
                case 2 -> name = in.readString(TehoProtocol.MAX_STRING);
                case 3 -> health = in.readUint();
                case 4 -> alive = in.readBool();
                case 5 -> kills = in.readUint();
                case 6 -> item = in.readString(TehoProtocol.MAX_STRING);
                // Unknown fields are skipped, so decoding continues past them.
                default -> in.skip();
            }
        }
        return new ObserverPlayer(player, name, health, alive, kills, item);
    }

    @Override
    public String toString() {
        return "ObserverPlayer{player=" + player + ", name=" + name + ", health=" + health
                + ", alive=" + alive + ", kills=" + kills + ", item=" + item + '}';
    }
}
