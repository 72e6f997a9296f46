package I0;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the media engine's streaming JSON reader (VodParser reads danmaku lists with it),
 * handed on to Android's own android.util.JsonReader. peek (r) answers 1 begin array, 2 end
 * array, 3 begin object, 4 end object, 5 name, 6 string, 7 number, 8 boolean, 9 null, 10 end.
 */
public final class a_2 {
    public final JsonReader reader;
    // 1 reads lenient JSON (VodParser sets it before the first read).
    public int u;

    public a_2(Reader in) {
        this.reader = new JsonReader(in);
    }

    private JsonReader in() {
        reader.setLenient(u != 0);
        return reader;
    }

    // VodParser's readers declare no IOException: a read failure ends its parse as an unchecked one.
    private static RuntimeException fail(IOException e) {
        return new java.io.UncheckedIOException(e);
    }

    public int r() {
        JsonToken token;
        try {
            token = in().peek();
        } catch (IOException e) {
            throw fail(e);
        }
        switch (token) {
            case BEGIN_ARRAY: return 1;
            case END_ARRAY: return 2;
            case BEGIN_OBJECT: return 3;
            case END_OBJECT: return 4;
            case NAME: return 5;
            case STRING: return 6;
            case NUMBER: return 7;
            case BOOLEAN: return 8;
            case NULL: return 9;
            default: return 10;
        }
    }

    public void a() { try { in().beginArray(); } catch (IOException e) { throw fail(e); } }

    public void e() { try { in().endArray(); } catch (IOException e) { throw fail(e); } }

    public void b() { try { in().beginObject(); } catch (IOException e) { throw fail(e); } }

    public void f() { try { in().endObject(); } catch (IOException e) { throw fail(e); } }

    public boolean h() { try { return in().hasNext(); } catch (IOException e) { throw fail(e); } }

    public String l() { try { return in().nextName(); } catch (IOException e) { throw fail(e); } }

    public boolean k() { try { return in().nextBoolean(); } catch (IOException e) { throw fail(e); } }

    public void n() { try { in().nextNull(); } catch (IOException e) { throw fail(e); } }

    // Numbers come back as their text too.
    public String p() { try { return in().nextString(); } catch (IOException e) { throw fail(e); } }

    public void x() { try { in().skipValue(); } catch (IOException e) { throw fail(e); } }
}
