/*
 * Loads ranking data over the VOD RPC endpoint. run() normalizes the page size, turning a
 * non-positive value into 10. It then hands a mode-1 RankLoader to fetchCached under a key joined
 * from "rank:" and that size. load() in mode 0 fetches a module data page and returns its items;
 * in any other mode it fetches rank tabs and items and wraps them in a RankResult.
 */
package app.api;

import media.ProtoBuffer;
import media.ProtoFieldHandler;

import app.catalog.ListFieldReader;
import app.catalog.MessageParser;
import app.danmaku.DataHolder;
import app.image.ResultSupplier;
import app.model.RankResult;
import app.net.ApiResponse;
import app.text.TextFactory;
import app.layout.LayoutFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class RankLoader implements DataTask, ResultSupplier {
    public final int mode;
    public final ApiClient repository;
    public final int pageSize;

    public RankLoader(ApiClient source, int limit, int mode) {
        this.mode = mode;
        this.repository = source;
        this.pageSize = limit;
    }

    @Override
    public final Object load() {
        int mode = this.mode;
        int pageSize = this.pageSize;
        Object source = this.repository;
        switch (mode) {
            case 0:
                DataHolder moduleTransport = ((ApiClient) source).transport;
                ApiResponse apiResponse = ApiClient.checkResponse(
                    moduleTransport.executeRequest(TextFactory.vodMethod(75, "ModuleDataPageRequest", "ModuleDataPageResponse"), MessageParser.encodeRequest(pageSize, 1, 21, false)));
                byte[] body = apiResponse.body();
                Map emptyMap = Collections.EMPTY_MAP;
                return MessageParser.parseModule(body, emptyMap, emptyMap).items;
            default:
                DataHolder rankTransport = ((ApiClient) source).transport;
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                ProtoFieldHandler writer = new ProtoFieldHandler(6);
                // A size of 0 or less leaves field 1 out entirely instead of sending it.
                if (pageSize > 0) {
                    writer.writeUInt32Field(1, pageSize);
                }
                ApiResponse rankResponse = ApiClient.checkResponse(
                    rankTransport.executeRequest(TextFactory.vodMethod(65, "VodRankPageRequest", "VodRankResponse"), ((ByteArrayOutputStream) writer.target).toByteArray()));
                byte[] rankBody = rankResponse.body();
                ArrayList tabs = new ArrayList();
                ArrayList items = new ArrayList();
                new ProtoBuffer(rankBody).parseFields(new ListFieldReader(tabs, items, 0));
                // Guarantees at least one tab label, even when only items came back.
                if (tabs.isEmpty()) tabs.add("排行榜");
                return new RankResult(tabs, items);
        }
    }

    @Override
    public final Object run() {
        ApiClient source = this.repository;
        int capped = this.pageSize;
        // For example, a pageSize of 0 or -5 becomes 10, so it uses the same key arguments as an
        // explicit 10. The task handed to fetchCached always runs mode 1.
        if (capped <= 0) capped = 10;
        return source.fetchCached(LayoutFactory.join("rank:", capped), new RankLoader(source, capped, 1));
    }
}
