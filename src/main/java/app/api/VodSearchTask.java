/*
 * Builds one search request for the VodSearchRequest endpoint and returns the parsed list as a
 * SearchResult. In weekly mode the body carries only the offset, the category and a nested search
 * encoded for vod_hits_week. Otherwise it adds the keyword and maps the FocusRequest sort type and
 * order to a sort field. The result holds the keyword and weekly flag along with the page, page
 * count and total from the parsed tree.
 */
package app.api;

import media.ProtoFieldHandler;
import app.catalog.MessageParser;
import app.danmaku.DataHolder;
import app.net.ApiResponse;
import app.model.CategoryResult;
import app.model.SearchResult;
import app.text.TextFactory;
import focus.FocusRequest;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.List;

public final class VodSearchTask implements DataTask {
    public final ApiClient client;
    /**
     * When true, sort is never read and may be null; keyword is read only to be copied into the
     * result.
     */
    public final boolean weekly;
    public final int offset;
    public final int categoryId;
    public final String keyword;
    public final FocusRequest sort;

    public VodSearchTask(ApiClient client, boolean weekly, int offset, int categoryId, String keyword, FocusRequest sort) {
        this.client = client;
        this.weekly = weekly;
        this.offset = offset;
        this.categoryId = categoryId;
        this.keyword = keyword;
        this.sort = sort;
    }

    @Override
    public final Object load() {
        DataHolder holder = client.transport;
        boolean weekly = this.weekly;
        int offset = this.offset;
        int categoryId = this.categoryId;
        String keyword = this.keyword;
        FocusRequest sort = this.sort;
        String sortField = "vod_hits_week";
        byte[] request;

        if (weekly) {
            DecimalFormat decimalFormat = MessageParser.decimalFormat;
            ProtoFieldHandler writer = new ProtoFieldHandler(6);
            // Offset and category are each left out when 0 or less, in both modes.
            if (offset > 0) writer.writeUInt32Field(2, offset);
            if (categoryId > 0) writer.writeUInt32Field(3, categoryId);
            // Weekly mode always sends order 1 with vod_hits_week.
            writer.writeBytesField(MessageParser.encodeSearch(1, categoryId, "vod_hits_week"), 5);
            request = ((ByteArrayOutputStream) writer.target).toByteArray();
        } else {
            int sortType = sort.sortType;
            int order = sort.order;
            DecimalFormat decimalFormat = MessageParser.decimalFormat;
            // A negative value means unset. Type 11 has no case and falls to the default, so an
            // unset sort becomes vod_hits_month with order 1.
            if (sortType < 0) sortType = 11;
            if (order < 0) order = 1;
            ProtoFieldHandler writer = new ProtoFieldHandler(6);
            // In this mode keyword must be non-null; an empty keyword leaves out field 1.
            if (!keyword.isEmpty()) writer.writeStringField(keyword, 1);
            if (offset > 0) writer.writeUInt32Field(2, offset);
            if (categoryId > 0) writer.writeUInt32Field(3, categoryId);
            // Map type to sort field string
            switch (sortType) {
                case 0: sortField = "vod_id"; break;
                case 1: sortField = "vod_views"; break;
                case 2: sortField = "vod_likes"; break;
                case 3: sortField = "vod_comments"; break;
                case 4: sortField = "vod_douban_score"; break;
                case 5: sortField = "vod_year"; break;
                case 6: sortField = "vod_time"; break;
                case 7: sortField = "vod_level"; break;
                case 8: sortField = "vod_hits"; break;
                case 9: sortField = "vod_hits_day"; break;
                // Case 10 keeps the initial vod_hits_week.
                case 10: break;
                case 12: sortField = "vod_score"; break;
                case 13: sortField = "vod_points"; break;
                case 14: sortField = "vod_pub_date"; break;
                case 15: sortField = "vod_is_end"; break;
                case 16: sortField = "vod_is_lock"; break;
                case 17: sortField = "vod_points_play"; break;
                case 18: sortField = "vod_points_down"; break;
                case 19: sortField = "vod_status"; break;
                case 20: sortField = "vod_state"; break;
                default: sortField = "vod_hits_month"; break;
            }
            writer.writeBytesField(MessageParser.encodeSearch(order, categoryId, sortField), 5);
            request = ((ByteArrayOutputStream) writer.target).toByteArray();
        }

        ApiResponse response = holder.executeRequest(TextFactory.endpoint(61, "VodSearchRequest", "VodLiteListResponse"), request);
        ApiClient.checkResponse(response);
        CategoryResult result = MessageParser.parseTree(response.payload());
        if (!weekly) sort.getClass();
        if (!weekly) { int order2 = sort.order; }
        List items = result.items;
        // The item list is passed through from the parsed result, together with its paging values.
        return new SearchResult(keyword, items, weekly, result.page, result.pageCount, result.total);
    }
}
