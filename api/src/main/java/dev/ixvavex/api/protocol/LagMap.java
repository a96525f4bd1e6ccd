/*
 * Carries a list of LagCell entries plus a dimension name and ttlMs. write encodes each cell on
 * its own into a fresh WireWriter and emits it as a separate bytes field 1. read decodes each such
 * field with a new WireReader over just those bytes.
 */
package dev.ixvavex.api.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Server-scored chunk heat map. {@code dimension} names the dimension the cells
 * belong to. At most 512 cells are kept when reading.
 */
public final class LagMap implements Message {

    public final List<LagCell> cells;
    public final String dimension;
    public final int ttlMs;

    public LagMap(List<LagCell> cells, String dimension, int ttlMs) {
        // The list is copied and wrapped unmodifiable, so later changes to the caller's list do
        // not reach this message, though the LagCell objects themselves are shared.
        this.cells = cells == null
                ? Collections.<LagCell>emptyList()
                : Collections.unmodifiableList(new ArrayList<LagCell>(cells));
        this.dimension = dimension == null ? "" : dimension;
        this.ttlMs = ttlMs;
    }

    @Override
    public int type() {
        return TehoProtocol.LAG_MAP;
    }

    @Override
    public void write(WireWriter out) {
        for (LagCell item : cells) {
            WireWriter nested = new WireWriter();
            item.write(nested);
            out.bytes(1, nested.toByteArray());
        }
        out.string(2, dimension);
        out.uint(3, ttlMs);
    }

    static LagMap read(WireReader in) {
        List<LagCell> cells = new ArrayList<LagCell>();
        String dimension = "";
        int ttlMs = 0;
        while (in.hasNext()) {
            switch (in.nextField()) {
                case 1: {
                        // The item bytes are read before the size check, so cells past MAX_LIST
                        // are still consumed from the stream but not parsed. Each item may be up
                        // to 4194304 bytes.
                        byte[] cellsItem = in.readBytes(4194304);
                        if (cells.size() < TehoProtocol.MAX_LIST) {
                            cells.add(LagCell.read(new WireReader(cellsItem)));
                        }
                        break;
                    }
                case 2: dimension = in.readString(TehoProtocol.MAX_STRING); break;
                case 3: ttlMs = in.readUint(); break;
                default: in.skip(); break;
            }
        }
        return new LagMap(cells, dimension, ttlMs);
    }

    @Override
    public String toString() {
        return "LagMap{cells=" + cells + ", dimension=" + dimension + ", ttlMs=" + ttlMs + "}";
    }
}
