package t;

import android.content.Context;

/** Stand-in for the media engine's player builder: e, f, g supply the track selector, load control and bandwidth meter; s marks it built. */
public final class m_2 {
    public final Context context;
    public final J.n_2 renderersFactory;
    public G.p_2 e;
    public G.p_2 f;
    public G.p_2 g;
    public boolean s;

    public m_2(Context context, J.n_2 renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
    }
}
