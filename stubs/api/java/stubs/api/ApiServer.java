/*
 * Serves canned answers for the app's endpoints, built from a JSON resource that the constructor
 * loads once and indexes into insertion-ordered maps keyed by each entity's id; each car model
 * also gets its series ccid copied in. Every request goes through one synchronized handler, and
 * codeFor locks the same instance, so the in-memory member, code, comment and inquiry state is
 * only touched by one call at a time. The handler merges query-string and body parameters, with
 * the body winning for a repeated key, then dispatches on the path; a null answer becomes a 404
 * and a RuntimeException becomes a 500 carrying its text. The member endpoints depend on call
 * order: captcha stores a one-use code, login consumes it and issues a token, later updates must
 * send back that mid and token, and changemobile1 must succeed before changemobile2.
 */
package stubs.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 后端替身：app 的 34 个接口（表单 POST，回答 JSON），外加 GET /img/... 占位图和 GET /h5/... 详情页。
 * 每个回答都由请求参数和类路径上的 /api-data.json 算出；会员、验证码、评论和询价只记在内存里。
 * 图片在数据里是路径（如 "/img/car1.png"），回答里补上本服务的地址。
 */
public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final String[] PIC_TYPES = {"中控类", "车厢座椅", "车身外观", "其它细节"};

    private final HttpServer server;
    private final String base;
    private final JSONArray configure, provinces;
    private final JSONObject filters, memberDefaults;
    private final Map<String, JSONObject> brands = new LinkedHashMap<>();
    private final Map<String, JSONObject> series = new LinkedHashMap<>();
    private final Map<String, JSONObject> models = new LinkedHashMap<>();   // 车款 aid → 车款（带所属车系 ccid）
    private final Map<String, JSONObject> articles = new LinkedHashMap<>();
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, JSONObject> dealers = new LinkedHashMap<>();
    private final Map<String, JSONObject> activities = new LinkedHashMap<>();
    private final Map<String, String> cityNames = new HashMap<>();          // 城市 ccid → “省市”
    private final List<JSONObject> comments = new ArrayList<>();
    private final Map<String, JSONObject> members = new LinkedHashMap<>();  // 会员 mid → 会员
    private final Map<String, String> codes = new HashMap<>();              // 手机号 → 未用过的验证码
    private final Map<String, String> issued = new HashMap<>();             // 手机号 → 最近发出的验证码
    private final List<JSONObject> inquiries = new ArrayList<>();
    private final Random random = new Random();
    private int nextMember = 90001, nextComment;

    private ApiServer(int port) throws IOException {
        JSONObject data = JSON.parseObject(new String(read(ApiServer.class.getResourceAsStream("/api-data.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        configure = data.getJSONArray("configure");
        provinces = data.getJSONArray("provinces");
        filters = data.getJSONObject("filters");
        memberDefaults = data.getJSONObject("member");
        index(brands, data, "brands", "ccid");
        index(series, data, "series", "ccid");
        index(articles, data, "articles", "aid");
        index(videos, data, "videos", "aid");
        index(dealers, data, "dealers", "mid");
        index(activities, data, "activities", "id");
        for (JSONObject s : series.values()) {
            for (JSONObject g : rows(s, "groups")) {
                for (JSONObject m : rows(g, "models")) {
                    m.put("ccid", s.getString("ccid"));
                    models.put(m.getString("aid"), m);
                }
            }
        }
        for (JSONObject p : rows(provinces)) {
            for (JSONObject c : rows(p, "cities")) {
                cityNames.put(c.getString("ccid"), p.getString("title") + c.getString("title"));
            }
        }
        comments.addAll(rows(data, "comments"));
        for (JSONObject c : comments) {
            nextComment = Math.max(nextComment, c.getIntValue("cid") + 1);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** 在 port 上启动（0 = 任一空闲端口）。 */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近一次发给该手机号的验证码（测试用，相当于读短信）。 */
    public synchronized String codeFor(String phone) {
        return issued.get(phone);
    }

    public static void main(String[] args) throws Exception {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("api stub listening on " + api.base());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                InputStream in = ApiServer.class.getResourceAsStream(path);
                send(ex, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : read(in));
            } else if (path.startsWith("/h5/")) {
                String html = h5(path.split("/"));
                send(ex, html == null ? 404 : 200, "text/html;charset=utf-8", bytes(html == null ? "not found" : html));
            } else {
                Object answer = answer(path.substring(1), form(ex));
                send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8",
                        bytes(answer == null ? "{}" : JSON.toJSONString(answer)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String part : Arrays.asList(ex.getRequestURI().getRawQuery(), body)) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- 接口

    private Object answer(String path, Map<String, String> p) {
        String page = p.get("page");
        JSONObject s = series.get(p.get("ccid"));
        switch (path) {
            case "index":
                return home();
            case "info/caid":
                return page(map(newest(articles.values(), a -> a.getString("caid").equals(p.get("caid"))), this::articleRow), page);
            case "info/aid":
                return articleDetail(articles.get(p.get("aid")), p.get("comments_page"));
            case "video/caid":
                return page(map(newest(videos.values(), v -> true), this::videoRow), page);
            case "video/aid":
                return videoDetail(videos.get(p.get("aid")));
            case "dealers/caid":
                return page(map(dealersInOrder(p.get("order")), this::dealerRow), page);
            case "dealers/aid":
                return dealerDetail(dealers.get(p.get("mid")));
            case "car/ccid":
                return s == null ? null : seriesDetail(s);
            case "car/offer1":
                return seriesOfBrand(p.get("ccid1"));
            case "car/offer2":
            case "car/offer3":
                return page(map(filter(series.values(), x -> matches(x, p)), this::seriesRow), page);
            case "car/offer4":
                String key = p.get("keyword").trim().toLowerCase();
                return page(map(filter(series.values(), x -> x.getString("title").toLowerCase().contains(key)
                        || brandName(x).toLowerCase().contains(key)), this::seriesRow), page);
            case "car/offer5":
                return page(search(p.get("keyword").trim()), page);
            case "car/article":
                return page(map(newest(articles.values(), a -> has(a, "series", p.get("ccid"))), this::articleRow), page);
            case "car/video":
                return page(map(newest(videos.values(), v -> has(v, "series", p.get("ccid"))), this::videoRow), page);
            case "car/distributor":
                return page(map(dealersOf(p.get("ccid")), this::dealerRow), page);
            case "car/pic":
                return s == null ? null : pictures(s);
            case "car/configurelist":
                return configure;
            case "car/configure":
                return s == null ? new ArrayList<>() : map(modelsOf(s), this::configRow);
            case "car/configures":
                List<JSONObject> chosen = new ArrayList<>();
                for (String aid : p.get("aidtxt").split(",")) {
                    if (models.containsKey(aid.trim())) {
                        chosen.add(configRow(models.get(aid.trim())));
                    }
                }
                return chosen;
            case "find/getppallaz":
                return obj("all", map(brandsByLetter(), this::brandRow),
                        "hot", map(filter(brandsByLetter(), b -> b.getBooleanValue("hot")), this::brandRow));
            case "find/getpp":
                Map<String, List<JSONObject>> byLetter = new LinkedHashMap<>();
                for (JSONObject b : brandsByLetter()) {
                    byLetter.computeIfAbsent(b.getString("letter"), k -> new ArrayList<>()).add(brandRow(b));
                }
                return byLetter.entrySet().stream().map(e -> obj("szm", e.getKey(), "list", e.getValue()))
                        .collect(Collectors.toList());
            case "find/chekuan":
                return s == null ? new ArrayList<>() : modelGroups(s);
            case "activity":
                List<JSONObject> acts = new ArrayList<>(activities.values());
                acts.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("starttime")).reversed());
                return map(acts, a -> obj("title", a.getString("title"), "img", img(a.getString("img")),
                        "starttime", a.getString("starttime"), "finishtime", a.getString("finishtime"),
                        "url", base + "/h5/activity/" + a.getString("id")));
            case "reserveprice":
                return reservePrice(p);
            case "member/getaddresslist":
                return map(rows(provinces), pr -> obj("title", pr.getString("title"), "chidlist",
                        map(rows(pr, "cities"), c -> obj("ccid", c.getString("ccid"), "title", c.getString("title")))));
            case "member/captcha":
                return captcha(p.get("mobile"));
            case "member/login":
                return login(p.get("mobile"), p.get("captcha"));
            case "member/setnickname":
            case "member/setbirthday":
            case "member/changemobile1":
            case "member/changemobile2":
            case "member/setaddress":
                return updateMember(path.substring("member/".length()), p);
            case "member/comment":
                return comment(p);
            default:
                return null;
        }
    }

    /** 首页：轮播（文章，末尾一张是最新活动的 "ad" 广告）、今日焦点、新车、推荐经销商、经销商报价。 */
    private JSONObject home() {
        List<JSONObject> recommend = newest(articles.values(), a -> a.getBooleanValue("recommend"));
        // 新车格子点开的是新闻详情：aid 取该车系最新的一篇文章
        List<JSONObject> newCars = map(filter(series.values(), x -> x.getBooleanValue("new")), x -> obj(
                "ccid", x.getString("ccid"), "title", x.getString("title"), "thumb", img(x.getString("img")),
                "guideprice", price(x, false) + "万",
                "aid", newest(articles.values(), a -> has(a, "series", x.getString("ccid"))).get(0).getString("aid")));
        List<JSONObject> slides = map(first(newest(articles.values(), a -> a.getBooleanValue("slide")), 5), this::articleRow);
        // 广告轮播：isyc 为 "ad" 时 aid 是网页地址、subject 是标题
        List<JSONObject> acts = new ArrayList<>(activities.values());
        acts.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("starttime")).reversed());
        slides.add(obj("aid", base + "/h5/activity/" + acts.get(0).getString("id"), "subject", acts.get(0).getString("title"),
                "thumb", img(acts.get(0).getString("img")), "isyc", "ad"));
        List<JSONObject> recDealers = filter(dealers.values(), d -> d.getIntValue("recommend") > 0);
        recDealers.sort(Comparator.comparingInt((JSONObject d) -> d.getIntValue("recommend")).reversed());
        List<JSONObject> offers = filter(series.values(), x -> x.getBooleanValue("offer"));
        offers.sort(Comparator.comparingInt((JSONObject x) -> dealersOf(x.getString("ccid")).size()).reversed());
        return obj("slide", slides,
                "recommend", map(first(recommend, 6), this::articleRow),
                "newcars", first(newCars, 6),
                "recommendeddealer", map(first(recDealers, 5), this::dealerRow),
                "distributoroffer", map(first(offers, 5), this::seriesRow));
    }

    private JSONObject articleDetail(JSONObject a, String commentsPage) {
        if (a == null) {
            return null;
        }
        List<JSONObject> all = filter(comments, c -> c.getString("aid").equals(a.getString("aid")));
        all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createdate"))
                .thenComparingInt(c -> c.getIntValue("cid")).reversed());
        // relatedModels 每页都会被追加，只在第 1 页给
        boolean firstPage = commentsPage == null || commentsPage.equals("1");
        return obj("h5", base + "/h5/article/" + a.getString("aid"),
                "relatedModels", firstPage ? seriesRows(a.getJSONArray("series")) : new ArrayList<>(),
                "comments", page(map(all, c -> obj("cid", c.getString("cid"), "mid", c.getString("mid"),
                        "mname", c.getString("mname"), "mlogo", img(c.getString("mlogo")), "content", c.getString("content"),
                        "opt1", c.getString("opt1"), "createdate", c.getString("createdate"), "tocid", c.getString("tocid"))),
                        commentsPage),
                "commentsCount", String.valueOf(all.size()));
    }

    private JSONObject videoDetail(JSONObject v) {
        if (v == null) {
            return null;
        }
        List<JSONObject> related = newest(videos.values(), o -> o != v
                && o.getJSONArray("series").stream().anyMatch(c -> has(v, "series", (String) c)));
        return obj("h5", base + "/h5/video/" + v.getString("aid"), "relatedVideos", map(first(related, 6), this::videoRow));
    }

    private List<JSONObject> dealersInOrder(String order) {
        List<JSONObject> list = new ArrayList<>(dealers.values());
        if ("2".equals(order)) {
            list.sort(Comparator.comparingInt((JSONObject d) -> d.getIntValue("recommend")).reversed());
        } else if ("3".equals(order)) {
            list.sort(Comparator.comparingInt((JSONObject d) -> d.getIntValue("popularity")).reversed());
        }
        return list;
    }

    private JSONObject dealerDetail(JSONObject d) {
        if (d == null) {
            return null;
        }
        return obj("main", obj("photo", img(d.getString("photo")), "company", d.getString("company"),
                "mainbrand", d.getString("mainbrand"), "address", d.getString("address"), "cominfo", d.getString("cominfo"),
                "jiebei", d.getString("jiebei"), "shouzt", d.getString("shouzt")),
                "relatedCars", seriesRows(d.getJSONArray("series")));
    }

    /** 车系详情；四个数量必须是字符串（app 用 equals("0") 比较）。 */
    private JSONObject seriesDetail(JSONObject s) {
        String ccid = s.getString("ccid");
        return obj("ccid", ccid, "title", s.getString("title"), "logo", img(s.getString("img")),
                "minguide", price(s, false), "maxguide", price(s, true),
                "imgcount", String.valueOf(pictureCount(s)),
                "configuredcount", String.valueOf(modelsOf(s).size()),
                "distributorcount", String.valueOf(dealersOf(ccid).size()),
                "articlecount", String.valueOf(filter(articles.values(), a -> has(a, "series", ccid)).size()),
                "videocount", String.valueOf(filter(videos.values(), v -> has(v, "series", ccid)).size()),
                "chexinglist", modelGroups(s));
    }

    /** 品牌下的车系，按厂商分组。 */
    private List<JSONObject> seriesOfBrand(String brand) {
        Map<String, List<JSONObject>> byMaker = new LinkedHashMap<>();
        for (JSONObject s : filter(series.values(), x -> x.getString("brand").equals(brand))) {
            byMaker.computeIfAbsent(s.getString("maker"), k -> new ArrayList<>()).add(seriesRow(s));
        }
        return byMaker.entrySet().stream().map(e -> obj("name", e.getKey(), "list", e.getValue()))
                .collect(Collectors.toList());
    }

    /** 条件选车 / 报价：品牌、价格区间、级别、排量、变速箱；缺省或 "0" 为不限。 */
    private boolean matches(JSONObject s, Map<String, String> p) {
        if (chosen(p, "ccid1") && !s.getString("brand").equals(p.get("ccid1"))) {
            return false;
        }
        if (chosen(p, "ccid8") && !s.getString("level").equals(p.get("ccid8"))) {
            return false;
        }
        if (chosen(p, "ccid10")) {
            JSONArray r = filters.getJSONObject("price").getJSONArray(p.get("ccid10"));
            if (r == null || Double.parseDouble(price(s, false)) >= r.getDoubleValue(1)
                    || Double.parseDouble(price(s, true)) < r.getDoubleValue(0)) {
                return false;
            }
        }
        JSONArray litres = chosen(p, "ccid12") ? filters.getJSONObject("displacement").getJSONArray(p.get("ccid12")) : null;
        if (chosen(p, "ccid12") && litres == null) {
            return false;
        }
        // 排量和变速箱要由同一款车满足
        return modelsOf(s).stream().anyMatch(m -> (litres == null || m.getDoubleValue("litre") > litres.getDoubleValue(0)
                && m.getDoubleValue("litre") <= litres.getDoubleValue(1))
                && (!chosen(p, "bianshouxiang") || m.getString("gearbox").equals(p.get("bianshouxiang"))));
    }

    /** 首页搜索：文章、视频、经销商依次拼接后分页。 */
    private List<JSONObject> search(String keyword) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : newest(articles.values(), a -> a.getString("subject").contains(keyword))) {
            rows.add(typed(articleRow(a), "articlelist"));
        }
        for (JSONObject v : newest(videos.values(), v -> v.getString("subject").contains(keyword))) {
            rows.add(typed(videoRow(v), "videolist"));
        }
        for (JSONObject d : filter(dealers.values(), d -> d.getString("company").contains(keyword)
                || d.getString("address").contains(keyword) || d.getString("mainbrand").contains(keyword))) {
            rows.add(typed(dealerRow(d), "distributorlist"));
        }
        return rows;
    }

    private JSONObject pictures(JSONObject s) {
        JSONObject out = obj();
        for (String type : PIC_TYPES) {
            out.put(type, obj("img", s.getJSONObject("pics").getJSONArray(type).stream().map(x -> img((String) x))
                    .collect(Collectors.toList())));
        }
        return out;
    }

    private int pictureCount(JSONObject s) {
        int n = 0;
        for (String type : PIC_TYPES) {
            n += s.getJSONObject("pics").getJSONArray(type).size();
        }
        return n;
    }

    /** 一款车的配置：按 configurelist 的分组和顺序，一个参数名对应一个值。 */
    private JSONObject configRow(JSONObject m) {
        List<JSONObject> groups = new ArrayList<>();
        JSONArray values = m.getJSONArray("config");
        for (int i = 0; i < configure.size(); i++) {
            groups.add(obj("groupname", configure.getJSONObject(i).getString("groupname"), "canshulist", values.getJSONArray(i)));
        }
        return obj("aid", m.getString("aid"), "subject", m.getString("subject"), "configure", groups);
    }

    // ---------------------------------------------------------------- 询底价与会员

    private JSONObject reservePrice(Map<String, String> p) {
        JSONObject m = models.get(p.get("ccid"));
        String name = p.get("name") == null ? "" : p.get("name").trim();
        String tel = p.get("tel") == null ? "" : p.get("tel");
        if (m == null) {
            return result(0, "请选择车型");
        }
        if (name.isEmpty()) {
            return result(0, "请填写姓名");
        }
        if (!cityNames.containsKey(p.get("city"))) {
            return result(0, "请选择所在城市");
        }
        if (!tel.matches("^1[3-9]\\d{9}$")) {
            return result(0, "请输入正确的手机号码");
        }
        inquiries.add(obj("aid", m.getString("aid"), "name", name, "city", p.get("city"), "tel", tel, "time", now()));
        System.out.println("[询底价] " + name + " " + tel + " " + cityNames.get(p.get("city")) + " "
                + series.get(m.getString("ccid")).getString("title") + " " + m.getString("subject"));
        return result(1, "询价成功");
    }

    private JSONObject captcha(String mobile) {
        if (mobile == null || !mobile.matches("^1\\d{10}$")) {
            return obj("state", "0", "msg", "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        issued.put(mobile, code);
        System.out.println("[短信] " + mobile + " 您的验证码是 " + code);
        return obj("state", "1", "msg", "验证码已发送，请注意查收");
    }

    /** 取出并作废该手机号的验证码；对得上返回 true。 */
    private boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private JSONObject login(String mobile, String code) {
        if (!useCode(mobile, code)) {
            return result(0, "验证码错误");
        }
        JSONObject m = findMember(mobile);
        if (m == null) {
            m = obj("mid", String.valueOf(nextMember++), "mname", memberDefaults.getString("mname") + mobile.substring(7),
                    "mobile", mobile, "city", "0", "birthday", "0", "mlogo", memberDefaults.getString("mlogo"), "verified", false);
            members.put(m.getString("mid"), m);
        }
        m.put("token", UUID.randomUUID().toString().replace("-", ""));
        return obj("state", 1, "msg", memberView(m));
    }

    private JSONObject updateMember(String action, Map<String, String> p) {
        JSONObject m = members.get(p.get("mid"));
        if (m == null || p.get("token") == null || !p.get("token").equals(m.getString("token"))) {
            return result(0, "登录已失效，请重新登录");
        }
        switch (action) {
            case "setnickname":
                String mname = p.get("mname") == null ? "" : p.get("mname").trim();
                if (mname.isEmpty()) {
                    return result(0, "昵称不能为空");
                }
                m.put("mname", mname);
                break;
            case "setbirthday":
                if (p.get("birthday") == null || !p.get("birthday").matches("\\d+")) {
                    return result(0, "请选择生日");
                }
                m.put("birthday", p.get("birthday"));
                break;
            case "changemobile1":
                if (!useCode(m.getString("mobile"), p.get("captcha"))) {
                    return result(0, "验证码错误");
                }
                m.put("verified", true);
                break;
            case "changemobile2":
                String mobile = p.get("mobile");
                if (!m.getBooleanValue("verified")) {
                    return result(0, "请先验证原手机号");
                }
                if (findMember(mobile) != null) {
                    return result(0, "该手机号已被使用");
                }
                if (!useCode(mobile, p.get("captcha"))) {
                    return result(0, "验证码错误");
                }
                m.put("mobile", mobile);
                m.put("verified", false);
                break;
            default: // setaddress：收到城市 ccid，登录时回显“省市”
                if (!cityNames.containsKey(p.get("address"))) {
                    return result(0, "请选择所在地");
                }
                m.put("city", p.get("address"));
        }
        return result(1, "修改成功");
    }

    private JSONObject comment(Map<String, String> p) {
        JSONObject a = articles.get(p.get("aid"));
        JSONObject m = members.get(p.get("mid"));
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (a == null || m == null || content.isEmpty()) {
            return result(0, "评论失败");
        }
        comments.add(obj("cid", String.valueOf(nextComment++), "aid", a.getString("aid"), "mid", m.getString("mid"),
                "mname", m.getString("mname"), "mlogo", m.getString("mlogo"), "content", content, "createdate", now(),
                "opt1", "0", "tocid", p.get("tocid") == null ? "0" : p.get("tocid")));
        return result(1, "评论成功");
    }

    private JSONObject findMember(String mobile) {
        return members.values().stream().filter(x -> x.getString("mobile").equals(mobile)).findFirst().orElse(null);
    }

    private JSONObject memberView(JSONObject m) {
        String city = m.getString("city");
        return obj("mid", m.getString("mid"), "token", m.getString("token"), "mname", m.getString("mname"),
                "mobile", m.getString("mobile"), "address", city.equals("0") ? "0" : cityNames.get(city),
                "birthday", m.getString("birthday"), "mlogo", img(m.getString("mlogo")));
    }

    // ---------------------------------------------------------------- 行的形状（同一实体在各接口一致）

    private JSONObject articleRow(JSONObject a) {
        return obj("aid", a.getString("aid"), "subject", a.getString("subject"), "createdate", a.getString("createdate"),
                "thumb", img(a.getString("thumb")), "isyc", a.getString("isyc"));
    }

    private JSONObject videoRow(JSONObject v) {
        return obj("aid", v.getString("aid"), "subject", v.getString("subject"), "thumb", img(v.getString("thumb")),
                "plays", v.getString("plays"), "createdate", v.getString("createdate"));
    }

    private JSONObject dealerRow(JSONObject d) {
        return obj("mid", d.getString("mid"), "company", d.getString("company"), "address", d.getString("address"),
                "jiebei", d.getString("jiebei"), "shouzt", d.getString("shouzt"));
    }

    /** 各列表适配器读的键不同（logo/xitupian、stat_5/distributorcount…），一律给全。 */
    private JSONObject seriesRow(JSONObject s) {
        String count = String.valueOf(dealersOf(s.getString("ccid")).size());
        List<String> vols = new ArrayList<>();
        for (JSONObject g : rows(s, "groups")) {
            String vol = g.getString("displacement").split(" ")[0];
            if (!vols.contains(vol)) {
                vols.add(vol);
            }
        }
        return obj("ccid", s.getString("ccid"), "title", s.getString("title"), "brandname", brandName(s),
                "logo", img(s.getString("img")), "xitupian", img(s.getString("img")),
                "minguide", price(s, false), "maxguide", price(s, true), "stat_5", count, "distributorcount", count,
                "carcount", String.valueOf(modelsOf(s).size()), "outvol", String.join("/", vols));
    }

    private List<JSONObject> seriesRows(JSONArray ccids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object c : ccids) {
            out.add(seriesRow(series.get(c)));
        }
        return out;
    }

    private List<JSONObject> modelGroups(JSONObject s) {
        return map(rows(s, "groups"), g -> obj("displacement", g.getString("displacement"), "carlist",
                map(rows(g, "models"), m -> obj("aid", m.getString("aid"), "subject", m.getString("subject"),
                        "prices", m.getString("prices")))));
    }

    private JSONObject brandRow(JSONObject b) {
        return obj("ccid", b.getString("ccid"), "title", b.getString("title"), "logo", img(b.getString("logo")),
                "letter", b.getString("letter"));
    }

    private static JSONObject typed(JSONObject row, String type) {
        row.put("type", type);
        return row;
    }

    // ---------------------------------------------------------------- 数据小工具

    private List<JSONObject> modelsOf(JSONObject s) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : rows(s, "groups")) {
            out.addAll(rows(g, "models"));
        }
        return out;
    }

    /** 车系最低（max=false）或最高指导价，保留数据里的写法，如 "10.39"。 */
    private String price(JSONObject s, boolean max) {
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(m -> Double.parseDouble(m.getString("prices")));
        List<JSONObject> ms = modelsOf(s);
        return (max ? ms.stream().max(byPrice) : ms.stream().min(byPrice)).get().getString("prices");
    }

    private String brandName(JSONObject s) {
        return brands.get(s.getString("brand")).getString("title");
    }

    private List<JSONObject> dealersOf(String ccid) {
        return filter(dealers.values(), d -> has(d, "series", ccid));
    }

    private List<JSONObject> brandsByLetter() {
        List<JSONObject> list = new ArrayList<>(brands.values());
        list.sort(Comparator.comparing(b -> b.getString("letter")));
        return list;
    }

    private static boolean has(JSONObject o, String key, String id) {
        return o.getJSONArray(key).contains(id);
    }

    private static boolean chosen(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).isEmpty() && !p.get(key).equals("0");
    }

    private static List<JSONObject> newest(Collection<JSONObject> all, Predicate<JSONObject> keep) {
        List<JSONObject> out = filter(all, keep);
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createdate")).reversed());
        return out;
    }

    private static List<JSONObject> filter(Collection<JSONObject> all, Predicate<JSONObject> keep) {
        return all.stream().filter(keep).collect(Collectors.toList());
    }

    private static <T> List<T> map(List<JSONObject> rows, Function<JSONObject, T> f) {
        return rows.stream().map(f).collect(Collectors.toList());
    }

    /** 第 page 页（从 1 数，每页 10 条），超出末尾为空。 */
    private static <T> List<T> page(List<T> rows, String page) {
        int from = ((page == null ? 1 : Integer.parseInt(page.trim())) - 1) * PAGE_SIZE;
        return from < 0 || from >= rows.size() ? new ArrayList<T>()
                : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private static <T> List<T> first(List<T> rows, int n) {
        return new ArrayList<>(rows.subList(0, Math.min(n, rows.size())));
    }

    private static List<JSONObject> rows(JSONObject o, String key) {
        return rows(o.getJSONArray(key));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> rows(JSONArray array) {
        return (List<JSONObject>) (List<?>) array;
    }

    private static void index(Map<String, JSONObject> into, JSONObject data, String key, String id) {
        for (JSONObject o : rows(data, key)) {
            into.put(o.getString(id), o);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject result(int state, String msg) {
        return obj("state", state, "msg", msg);
    }

    private String img(String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- h5 页面

    /** /h5/article/<aid>、/h5/video/<aid>、/h5/activity/<id>：用数据里的文字拼一页小 HTML。 */
    private String h5(String[] part) {
        String kind = part.length == 4 ? part[2] : "";
        JSONObject o = kind.equals("article") ? articles.get(part[3]) : kind.equals("video") ? videos.get(part[3])
                : kind.equals("activity") ? activities.get(part[3]) : null;
        if (o == null) {
            return null;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String title = o.getString(kind.equals("activity") ? "title" : "subject");
        String meta = kind.equals("activity")
                ? "活动时间：" + day.format(new Date(o.getLongValue("starttime") * 1000)) + " 至 "
                + day.format(new Date(o.getLongValue("finishtime") * 1000))
                : day.format(new Date(o.getLongValue("createdate") * 1000))
                + (kind.equals("video") ? " · " + o.getString("plays") + "万次播放" : "");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>").append(title)
                .append("</title></head><body style=\"margin:12px;font-size:16px;line-height:1.6\"><h2>").append(title)
                .append("</h2><p style=\"color:#999\">").append(meta).append("</p><img style=\"width:100%\" src=\"")
                .append(img(o.getString(kind.equals("activity") ? "img" : "thumb"))).append("\">");
        for (String line : o.getString("body").split("\n")) {
            b.append("<p>").append(line).append("</p>");
        }
        return b.append("</body></html>").toString();
    }
}
