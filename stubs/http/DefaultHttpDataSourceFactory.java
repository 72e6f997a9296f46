package http;

import datasource.HttpDataSourceFactory;

import q.D_2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the media engine's DefaultHttpDataSource.Factory: keeps the timeouts, redirect
 * policy, default headers and transfer listener, and makes HTTP sources with them.
 */
public final class DefaultHttpDataSourceFactory {
    public final int kind;
    public boolean allowCrossProtocolRedirects;
    public int connectTimeoutMs = 8000;
    public int readTimeoutMs = 8000;
    public D_2 dataSourceFactory;
    public Map defaultRequestProperties = Collections.emptyMap();

    public DefaultHttpDataSourceFactory(int kind) {
        this.kind = kind;
    }

    public void setDefaultRequestProperties(Map properties) {
        this.defaultRequestProperties = new LinkedHashMap(properties);
    }

    public HttpDataSourceFactory createDataSource() {
        return new HttpDataSourceFactory(connectTimeoutMs, readTimeoutMs, allowCrossProtocolRedirects,
                defaultRequestProperties, dataSourceFactory);
    }
}
