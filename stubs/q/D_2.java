package q;

/**
 * Stand-in for the media engine's transfer listener: told when a data source starts a transfer,
 * as bytes arrive, and when it ends.
 */
public interface D_2 {
    void a(c_2 source, datasource.DataSpec dataSpec, boolean isNetwork);

    void b(c_2 source, datasource.DataSpec dataSpec, boolean isNetwork);

    void d(c_2 source, datasource.DataSpec dataSpec, boolean isNetwork, int bytesTransferred);
}
