/*
 * Contract for an item that supplies its label, subtitle, visibility and focus state, builds its
 * own view from a context and API client, and releases its resources when discarded.
 */
package app.home2;

import android.content.Context;
import android.view.View;

import app.api.ApiClient;

public interface ItemPresenter {
    String getLabel();
    String getSubtitle();
    boolean isVisible();
    boolean isFocused();
    View createView(Context context, ApiClient api);
    void release();
}
