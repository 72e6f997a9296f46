package app.api;

import app.catalog.Fingerprint;

/** One way to resolve a play address: a backend parser id, a client (JSON) parser or a web parser. */
public final class ParserCandidate {
    public final Fingerprint config;
    public final int id;
    // A client parser fetches JSON itself; any other group is not supported on the client.
    public final boolean json;
    public final boolean nonJson;
    public final String name;

    public ParserCandidate(Fingerprint config, int id, boolean json, boolean nonJson, String name) {
        this.config = config;
        this.id = id;
        this.json = json;
        this.nonJson = nonJson;
        this.name = name;
    }
}
