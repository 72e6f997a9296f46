/*
 * Builds catalog-screen data from the VOD and favorite RPC endpoints. load() fetches the global
 * new and hot lists as a CatalogPage. run() dispatches on kind: 1 is the browse filter and pages,
 * 2 favorite folders and items, 3 history, 4 live channels grouped under top-level sections, 5
 * user info, and 6 the global rank page, which goes through fetchCached under key global_rank with
 * a fresh kind-0 loader as its task. Any other kind returns the configured sort options.
 * getHeaders picks request headers for a URL from the first matching region rule in the app
 * config.
 */
package app.api;

import media.ProtoBuffer;
import media.ProtoFieldHandler;
import media.timeline.SampleTimeline;

import app.catalog.Badge;
import app.catalog.Category;
import app.catalog.FilterRules;
import app.catalog.ListFieldReader;
import app.catalog.MessageParser;
import app.catalog.SectionEntry;
import app.catalog.SiteConfig;
import app.focus.BrowsePage;
import app.focus.ResultHolder;
import app.danmaku.DataHolder;
import app.image.HeaderProvider;
import app.image.ResultSupplier;
import model.CategoryKey;
import app.model.CategoryResult;
import app.model.CatalogPage;
import app.model.FavoriteResult;
import app.model.LiveChannel2;
import app.model.LiveList;
import app.model.RankSection;
import app.net.ApiResponse;
import app.text.TextFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全球榜单 / 浏览 / 收藏 / 历史 / 直播 / 用户信息 / 排序选项的加载任务，按 kind 分派。
 */
public final class CatalogLoader implements DataTask, ResultSupplier, HeaderProvider {
    /**
     * Chooses the run() branch. Values 1 to 6 are handled explicitly; anything else, including the
     * 0 used for the cached global-rank task, falls to the sort-options default.
     */
    public final int kind;
    public final ApiClient repository;

    public CatalogLoader(ApiClient source, int type) {
        this.kind = type;
        this.repository = source;
    }

    @Override
    public final Object load() {
        DataHolder transport = repository.transport;
        DecimalFormat decimalFormat = MessageParser.decimalFormat;
        // The page request carries no fields, so an empty byte array is sent.
        ApiResponse apiResponse = ApiClient.checkResponse(
            transport.executeRequest(TextFactory.vodMethod(74, "VodFindPageRequest", "VodFindResponse"), new byte[0]));
        byte[] body = apiResponse.body();
        ArrayList newItems = new ArrayList();
        ArrayList hotItems = new ArrayList();
        // The mode-1 reader appends parsed entries to both lists; hotItems is passed first and
        // newItems second.
        new ProtoBuffer(body).parseFields(new ListFieldReader(hotItems, newItems, 1));
        ArrayList sections = new ArrayList();
        // An empty list adds no section, so the page holds zero, one or two sections. New releases
        // always come first with id 5 and hot titles second with id 7.
        if (!newItems.isEmpty()) {
            sections.add(new RankSection(5, "全球新片榜", newItems));
        }
        if (!hotItems.isEmpty()) {
            sections.add(new RankSection(7, "全球热播榜", hotItems));
        }
        return new CatalogPage(sections);
    }

    @Override
    public final Map getHeaders(String url) {
        SiteConfig config = repository.loadAppConfig();
        // The config is loaded before this check, so it is fetched even for a blank URL. Null or
        // blank URLs get an empty header map.
        if (url == null || url.trim().isEmpty()) return Collections.EMPTY_MAP;
        // Rules are tried in config order and the first match wins; its aliases map is returned as
        // the headers.
        for (FilterRules rule : (List<FilterRules>) config.regions) {
            if (rule.matches(url)) return rule.aliases;
        }
        return Collections.EMPTY_MAP;
    }

    @Override
    public final Object run() {
        int mode = this.kind;
        ApiClient source = this.repository;
        switch (mode) {
            case 1:
                List hosts = source.loadAppConfig().hosts;
                CategoryKey filterKey = BrowsePage.buildFilter(hosts);
                CategoryResult categoryResult;
                // With no hosts, browsing yields an empty first page built locally without paging
                // through the network. The filter key is still built from the empty list.
                if (hosts.isEmpty()) {
                    categoryResult = new CategoryResult(Collections.EMPTY_LIST, 1, 0, 0);
                } else {
                    categoryResult = BrowsePage.loadAllPages(source, filterKey);
                }
                return new ResultHolder(hosts, filterKey, categoryResult);
            case 2:
                // Both favorite requests need a session, so login is ensured before either is
                // sent.
                source.ensureLoggedIn();
                DataHolder transport = source.transport;
                DecimalFormat decimalFormat = MessageParser.decimalFormat;
                ApiResponse folderResponse = ApiClient.checkResponse(
                    transport.executeRequest(TextFactory.favoriteMethod(304, "FavoriteFolderListRequest", "FavoriteFolderListResponse"), new byte[0]));
                // Encodes the favorite-list request as three uint32 fields (1, 2 and 3) into the
                // handler's byte stream.
                ProtoFieldHandler writer = new ProtoFieldHandler(6);
                writer.writeUInt32Field(1, 1);
                writer.writeUInt32Field(2, 28);
                writer.writeUInt32Field(3, 0);
                ApiResponse favoriteResponse = ApiClient.checkResponse(
                    transport.executeRequest(TextFactory.favoriteMethod(300, "FavoriteListRequest", "FavoriteListResponse"), ((ByteArrayOutputStream) writer.target).toByteArray()));
                byte[] folderBody = folderResponse.body();
                byte[] favoriteBody = favoriteResponse.body();
                ArrayList folders = new ArrayList();
                // SampleTimeline in mode 5 collects folder Badge entries, and in mode 2 below it
                // collects the favorite items.
                new ProtoBuffer(folderBody).parseFields(new SampleTimeline(5, folders));
                ArrayList folderLabels = new ArrayList();
                // 计算总数
                int folderTotal = 0;
                Iterator folderIterator = folders.iterator();
                while (folderIterator.hasNext()) {
                    Badge folder = (Badge) folderIterator.next();
                    folderTotal += Math.max(0, folder.count);
                }
                folderLabels.add("全部 " + folderTotal);

                // 存入单个文件夹
                Iterator nodeIterator = folders.iterator();
                while (nodeIterator.hasNext()) {
                    Badge bloc = (Badge) nodeIterator.next();
                    // Folders with an empty name still count toward the total but get no label of
                    // their own.
                    if (!bloc.name.isEmpty()) {
                        folderLabels.add(bloc.name + " " + Math.max(0, bloc.count));
                    }
                }
                ArrayList favorites = new ArrayList();
                new ProtoBuffer(favoriteBody).parseFields(new SampleTimeline(2, favorites));
                return new FavoriteResult(folderLabels, favorites);
            case 3:
                return source.fetchHistory(1);
            case 4:
                DataHolder liveTransport = source.transport;
                DecimalFormat liveFormat = MessageParser.decimalFormat;
                ApiResponse liveResponse = ApiClient.checkResponse(
                    liveTransport.executeRequest(TextFactory.vodMethod(76, "VodLiveListRequest", "VodLiveListResponse"), new byte[0]));
                byte[] liveBody = liveResponse.body();
                ArrayList sectionList = new ArrayList();
                ArrayList categories = new ArrayList();
                // The mode-2 reader fills sectionList with SectionEntry values and categories with
                // Category values.
                new ProtoBuffer(liveBody).parseFields(new ListFieldReader(sectionList, categories, 2));
                // Without sections there is nothing to group by, so the flat category list is
                // returned.
                if (sectionList.isEmpty()) return new LiveList(MessageParser.collectCategories(categories));
                // Sections are indexed by id. A duplicate id keeps the last entry but stays in the
                // first one's position.
                LinkedHashMap sectionsById = new LinkedHashMap();
                Iterator sectionIterator = sectionList.iterator();
                while (sectionIterator.hasNext()) {
                    SectionEntry section = (SectionEntry) sectionIterator.next();
                    sectionsById.put(section.id, section);
                }
                LinkedHashMap<Object, Object>
                    groupMap = new LinkedHashMap<>();
                Iterator groupIterator = sectionList.iterator();
                while (groupIterator.hasNext()) {
                    SectionEntry section = (SectionEntry) groupIterator.next();
                    // Only top-level sections (parentId 0) become groups, in response order.
                    if (section.parentId == 0) groupMap.put(section.id, new ArrayList());
                }
                Iterator categoryIterator = categories.iterator();
                while (categoryIterator.hasNext()) {
                    Category category = (Category) categoryIterator.next();
                    // An explicit groupId above 0 wins. Otherwise the group comes from the
                    // category's section: its parent, or the section itself if it is top-level.
                    // For example, with sectionId 12 and parentId 3 the group is 3; with parentId
                    // 0 it is 12. An unknown section gives 0.
                    int groupId = category.groupId;
                    if (groupId <= 0) {
                        SectionEntry parent = (SectionEntry) sectionsById.get(category.sectionId);
                        if (parent == null) {
                            groupId = 0;
                        } else {
                            groupId = parent.parentId;
                            if (groupId <= 0) {
                                groupId = parent.id;
                            }
                        }
                    }
                    // A single category that cannot be placed in a known top-level group abandons
                    // grouping entirely. The flat fallback is returned and channels already merged
                    // are discarded.
                    if (groupId <= 0 || !groupMap.containsKey(groupId)) {
                        return new LiveList(MessageParser.collectCategories(categories));
                    }
                    // The group takes the category's channels (subItems); items holds its sources.
                    ((List) groupMap.get(groupId)).addAll(category.subItems);
                }
                ArrayList channels = new ArrayList();

                // Output follows the order of top-level sections in the response. Groups that
                // received no channels are dropped.
                Iterator channelIterator = sectionList.iterator();
                while (channelIterator.hasNext()) {
                    SectionEntry section = (SectionEntry) channelIterator.next();
                    if (section.parentId == 0) {
                        List list = (List) groupMap.get(section.id);
                        if (list != null && !list.isEmpty()) {
                            channels.add(new LiveChannel2(section.name, list));
                        }
                    }
                }
                // If every group ended up empty, the flat category list is used instead.
                if (channels.isEmpty()) channels = MessageParser.collectCategories(categories);
                return new LiveList(channels);
            case 5:
                return source.fetchUserInfo();
            case 6:
                return (CatalogPage) source.fetchCached("global_rank", new CatalogLoader(source, 0));
            default:
                return source.loadAppConfig().sortOptions;
        }
    }
}
