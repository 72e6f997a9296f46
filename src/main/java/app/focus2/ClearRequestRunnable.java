/*
 * Blocking runnable that sends one clear request through the client's transport and then drops the
 * client's cached data. Mode 0 sends FavoriteClearRequest and any other mode sends
 * HistoryClearRequest. Each run ensures a login first, sends an empty payload, and passes the
 * response to ApiClient.checkResponse.
 */
package app.focus2;

import java.text.DecimalFormat;

import app.api.ApiClient;
import app.catalog.MessageParser;
import app.danmaku.DataHolder;
import app.rpc.Request;
import app.text.TextFactory;

public final class ClearRequestRunnable implements Runnable {
    public final ApiClient client;
    public final int mode;

    public ClearRequestRunnable(ApiClient apiClient, int mode2) {
        this.mode = mode2;
        this.client = apiClient;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ApiClient apiClient = this.client;
        switch (i) {
            case 0:
                apiClient.ensureLoggedIn();
                DataHolder dataHolder = apiClient.transport;
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                // The clear request carries no body, so an empty array is sent as the payload.
                byte[] payload = new byte[0];
                ApiClient.checkResponse(dataHolder.executeRequest(TextFactory.createRequest(303, "FavoriteClearRequest", "FavoriteClearResponse"), payload));
                // Cache invalidation runs only if checkResponse returns normally, so if it throws,
                // the cached data is left as it was.
                apiClient.invalidateCaches();
                return;
            default:
                apiClient.ensureLoggedIn();
                DataHolder dataHolder2 = apiClient.transport;
                DecimalFormat decimalFormat2 = MessageParser.decimalFormat;
                byte[] payload2 = new byte[0];
                ApiClient.checkResponse(dataHolder2.executeRequest(new Request(7, 403, "HistoryClearRequest", "HistoryClearResponse", false), payload2));
                apiClient.invalidateCaches();
                return;
        }
    }
}
