/*
 * Builds field-numbered binary request bodies with ProtoFieldHandler, sends them through the
 * ApiClient's transport and parses the reply. The constructor used sets kind. Kind 0 (ApiClient,
 * CategoryKey, page) sends a filtered search to the VodSearchRequest endpoint and returns the
 * parsed list. Kind 1 (ApiClient, page, SiteConfig) sends a channel request with only the page and
 * returns a feed built with the site's extra parameters. Kind 2 (page, two Descriptors) serves
 * applyState, which forwards the page and both descriptors to a ResultSink.
 */
package app.api;

import media.ProtoFieldHandler;
import app.catalog.MessageParser;
import app.catalog.SiteConfig;
import app.core.Descriptor;
import app.core.ResultSink;
import app.danmaku.DataHolder;
import app.net.ApiResponse;
import model.CategoryKey;
import app.text.TextFactory;
import app.event.EventEmitter;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.Collections;

public final class VodRequestTask implements DataTask, EventEmitter {
    public final int kind;
    /**
     * A value of 0 or less leaves the page field out of the request.
     */
    public final int page;
    public final Object service;
    public final Object request;

    public VodRequestTask(int i, Descriptor descriptor, Descriptor descriptor2) {
        this.kind = 2;
        this.page = i;
        this.service = descriptor;
        this.request = descriptor2;
    }

    @Override
    public final Object load() {
        switch (this.kind) {
            case 0: {
                CategoryKey categoryKey = (CategoryKey) this.request;
                int i = this.page;
                ApiClient apiClient = (ApiClient) this.service;
                DataHolder dataHolder = apiClient.transport;
                String keyword = categoryKey.keyword;
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                ProtoFieldHandler writer = new ProtoFieldHandler(6);
                // The keyword is the only CategoryKey string checked for null. It is written both
                // here as field 1 and in the filter as field 8.
                if (keyword != null && !keyword.isEmpty()) {
                    writer.writeStringField(keyword, 1);
                }
                if (i > 0) {
                    writer.writeUInt32Field(2, i);
                }
                writer.writeUInt32Field(3, 48);
                String sortBy = categoryKey.sortBy;
                String language = categoryKey.language;
                String year = categoryKey.year;
                String area = categoryKey.area;
                String typeName = categoryKey.typeName;
                // The remaining CategoryKey strings must be non-null, because isEmpty is called on
                // each one.
                String typeId = categoryKey.typeId;
                // Filter message, nested as field 5 of the request
                ProtoFieldHandler filter = new ProtoFieldHandler(6);
                // typeId takes precedence: typeName is written only when typeId is empty, so at
                // most one of fields 3 and 4 appears in the filter.
                if (!typeId.isEmpty()) {
                    filter.writeStringField(typeId, 3);
                } else if (!typeName.isEmpty()) {
                    filter.writeStringField(typeName, 4);
                }
                if (!area.isEmpty()) {
                    filter.writeStringField(area, 6);
                }
                if (!year.isEmpty()) {
                    filter.writeStringField(year, 7);
                }
                if (keyword != null && !keyword.isEmpty()) {
                    filter.writeStringField(keyword, 8);
                }
                if (!language.isEmpty()) {
                    filter.writeStringField(language, 12);
                }
                filter.writeUInt32Field(17, 48);
                if (!sortBy.isEmpty()) {
                    filter.writeStringField(sortBy, 18);
                }
                filter.writeUInt32Field(19, 1);
                // The filter is turned into bytes and embedded as field 5, so every filter field
                // must be written before this line.
                writer.writeBytesField(((ByteArrayOutputStream) filter.target).toByteArray(), 5);
                byte[] bytes = ((ByteArrayOutputStream) writer.target).toByteArray();
                ApiResponse executeRequest = dataHolder.executeRequest(TextFactory.endpoint(61, "VodSearchRequest", "VodLiteListResponse"), bytes);
                ApiClient.checkResponse(executeRequest);
                return MessageParser.parseTree(executeRequest.payload());
            }
            default: {
                int i2 = this.page;
                SiteConfig siteConfig = (SiteConfig) this.request;
                ApiClient apiClient2 = (ApiClient) this.service;
                DataHolder dataHolder2 = apiClient2.transport;
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                ProtoFieldHandler writer = new ProtoFieldHandler(6);
                // The channel request carries only the page, as field 1, and is an empty body when
                // the page is 0 or less.
                if (i2 > 0) {
                    writer.writeUInt32Field(1, i2);
                }
                byte[] bytes = ((ByteArrayOutputStream) writer.target).toByteArray();
                ApiResponse executeRequest2 = dataHolder2.executeRequest(TextFactory.endpoint(60, "VodChannelRequest", "VodChannelResponse"), bytes);
                ApiClient.checkResponse(executeRequest2);
                // parseFeed receives the site's extraParams and an empty map, and its result is
                // passed to buildFeed.
                return MessageParser.buildFeed(MessageParser.parseFeed(executeRequest2.payload(), siteConfig.extraParams, Collections.EMPTY_MAP));
            }
        }
    }

    @Override
    public final void applyState(Object obj) {
        Descriptor descriptor = (Descriptor) this.service;
        Descriptor descriptor2 = (Descriptor) this.request;
        ResultSink resultSink = (ResultSink) obj;
        // getClass() makes a null sink throw NullPointerException before onChanged is called.
        resultSink.getClass();
        resultSink.onChanged(this.page, descriptor, descriptor2);
    }

    public VodRequestTask(ApiClient apiClient, int i, SiteConfig siteConfig) {
        this.kind = 1;
        this.service = apiClient;
        this.page = i;
        this.request = siteConfig;
    }

    public VodRequestTask(ApiClient apiClient, CategoryKey categoryKey, int i) {
        this.kind = 0;
        this.service = apiClient;
        this.request = categoryKey;
        this.page = i;
    }
}
