package strings;

import java.util.Iterator;

/** Stand-in for the utility library's string joiner: appends parts with a separator between. */
public final class Joiner {
    public final String separator;
    public final int kind;

    public Joiner(String separator, int kind) {
        this.separator = separator;
        this.kind = kind;
    }

    public StringBuilder appendTo(StringBuilder sb, Iterator parts) {
        while (parts.hasNext()) {
            sb.append(parts.next());
            if (parts.hasNext()) {
                sb.append(separator);
            }
        }
        return sb;
    }
}
