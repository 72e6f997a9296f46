package j0;

import datasource.HttpDataSourceFactory;

import q.D_2;
import q.p_2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the media engine's DefaultHttpDataSource.Factory under its engine name: h allows
 * redirects between http and https, g and i are the connect and read timeouts, k the transfer
 * listener, g(Map) sets the default headers and n() makes an HTTP source.
 */
public class e_2 {
    public final int kind;
    public boolean h;
    public int g = 8000;
    public int i = 8000;
    public D_2 k;
    public Map defaultRequestProperties = Collections.emptyMap();

    public e_2(int kind) {
        this.kind = kind;
    }

    public void g(Map properties) {
        this.defaultRequestProperties = new LinkedHashMap(properties);
    }

    public p_2 n() {
        return new HttpDataSourceFactory(g, i, h, defaultRequestProperties, k);
    }
}
