package app.catalog;

import java.util.List;
import java.util.Map;

/**
 * One boot-config channel entry (ProtoFieldHandler's default kind): its server name, hint and
 * digest, the parser ids it aliases, the auth group flags and its extra headers.
 */
public final class BootEntry {
    public String normalizedServerName = "";
    public String hint = "";
    public String channelDigest = "";
    public java.util.ArrayList aliases = new java.util.ArrayList();
    // Set once field 17 is present, so an absent auth group is told apart from "not private".
    public boolean authGroupPresent;
    public boolean privateAccess;
    public Map extras = new java.util.LinkedHashMap();
}
