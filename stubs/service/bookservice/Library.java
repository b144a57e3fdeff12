// Stand-in for the app's SOAP book service, used by tests and the start command: the catalogue,
// the state kept while the server runs (users, likes, saved items, purchases, reads, changes),
// and the JSON answer to each call, computed from the request and that state.
package bookservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Library {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final String IMAGES = "http://library.example/images/";
    static final int PAGE = 25;

    static final class Item {
        final JsonObject c;
        final String id;
        final boolean article;
        int likes, reads;
        LocalDateTime modified, deleted, likesChanged;

        Item(JsonObject c, boolean article, LocalDateTime modified) {
            this.c = c;
            this.article = article;
            this.id = s("MaterialId");
            this.likes = c.has("likes") ? c.get("likes").getAsInt() : 0;
            this.reads = c.has("reads") ? c.get("reads").getAsInt() : 0;
            this.modified = modified;
        }

        String s(String key) {
            JsonElement e = c.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    static final class Purchase {
        LocalDateTime start, end; // end null: bought for good
    }

    static final class User {
        String name, email, password, role = "User";
        boolean pro;
        final Set<String> liked = new LinkedHashSet<>(), unliked = new LinkedHashSet<>();
        final Map<String, LocalDateTime> saved = new LinkedHashMap<>();
        final Map<String, Purchase> bought = new LinkedHashMap<>();
    }

    final Map<String, Item> items = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final JsonArray languages, categories, apps, topFour, editors;
    final List<String> calls = new ArrayList<>();
    final Map<String, Map<String, String>> last = new HashMap<>();

    static Library load() throws IOException {
        try (InputStream in = BookService.class.getResourceAsStream("catalogue.json")) {
            if (in == null) throw new IOException("catalogue.json not on the class path");
            return new Library(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    private Library(JsonObject cat) {
        languages = cat.getAsJsonArray("languages");
        categories = cat.getAsJsonArray("categories");
        apps = cat.getAsJsonArray("apps");
        topFour = cat.getAsJsonArray("topFour");
        editors = cat.getAsJsonArray("editors");
        LocalDateTime modified = LocalDateTime.parse(cat.get("modified").getAsString(), TIME);
        for (String kind : new String[] {"books", "articles"}) {
            for (JsonElement e : cat.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                int count = o.has("count") ? o.get("count").getAsInt() : 0;
                if (count == 0) add(new Item(o, kind.equals("articles"), modified));
                // A template entry stands for `count` items: ids follow its own, "%d" is the number.
                for (int i = 1; i <= count; i++) {
                    JsonObject copy = new JsonObject();
                    for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                        JsonElement v = en.getValue();
                        copy.add(en.getKey(), v.isJsonPrimitive() ? new JsonPrimitive(v.getAsString().replace("%d", "" + i)) : v);
                    }
                    copy.remove("count");
                    copy.addProperty("MaterialId", String.valueOf(o.get("MaterialId").getAsInt() + i));
                    add(new Item(copy, kind.equals("articles"), modified));
                }
            }
        }
        for (JsonElement e : cat.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.name = o.get("name").getAsString();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.role = o.get("role").getAsString();
            u.pro = o.get("pro").getAsBoolean();
            users.put(key(u.email), u);
        }
    }

    private void add(Item it) {
        items.put(it.id, it);
    }

    // ---- lookups and small helpers ----

    static LocalDateTime clock() {
        return LocalDateTime.now().withNano(0);
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    static String v(Map<String, String> p, String name) {
        String s = p.get(name);
        return s == null ? "" : s.trim();
    }

    static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static boolean all(String id) {
        return id.isEmpty() || id.equals("0");
    }

    User user(String name) {
        return users.get(key(name));
    }

    User userOrFail(String name) {
        User u = user(name);
        if (u == null) throw new IllegalArgumentException("no user " + name);
        return u;
    }

    Item itemOrFail(String id) {
        Item it = items.get(id);
        if (it == null) throw new IllegalArgumentException("no item " + id);
        return it;
    }

    Item live(String id) {
        Item it = items.get(id.trim());
        return it == null || it.deleted != null ? null : it;
    }

    List<Item> find(Predicate<Item> f) {
        return items.values().stream().filter(it -> it.deleted == null && f.test(it)).collect(Collectors.toList());
    }

    String ids(Predicate<Item> f) {
        return items.values().stream().filter(f).map(it -> it.id).collect(Collectors.joining(","));
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonArray arr(JsonElement... es) {
        JsonArray a = new JsonArray();
        for (JsonElement e : es) a.add(e);
        return a;
    }

    /** {"DocumentElement":{key:[...]}}, as parseList and the DocumentElement parsers read it. */
    static String doc(String key, JsonArray a) {
        return obj("DocumentElement", obj(key, a)).toString();
    }

    /** {"DocumentElement":"<JSON text>"}. */
    static String docText(JsonObject inner) {
        return obj("DocumentElement", inner.toString()).toString();
    }

    static JsonObject response(String key, boolean ok) {
        return obj(key, arr(obj("Responce", ok ? "1" : "0")));
    }

    static String done() {
        return docText(response("Table", true));
    }

    // ---- items as the app reads them ----

    /** A book or article with every key any list reader needs, for the given user (may be null). */
    JsonObject item(Item it, User u) {
        JsonObject o = obj("MaterialId", it.id, "MaterialTitle", it.s("MaterialTitle"), "EnglishTitle", it.s("EnglishTitle"),
                "AuthorName", it.s("AuthorName"), "CoverImage", IMAGES + it.id + ".png",
                "ShortDescription", it.s("ShortDescription"), "LikeCount", "" + it.likes,
                "LikeUnlike", "" + (u != null && u.liked.contains(it.id)), "Type", it.article ? "A" : "B");
        Purchase p = u == null ? null : u.bought.get(it.id);
        boolean owned = p != null && (p.end == null || clock().isBefore(p.end));
        String type = it.article || it.s("PurchaseType").isEmpty() ? "0" : it.s("PurchaseType");
        o.addProperty("ispurchased", owned ? "True" : "False");
        o.addProperty("PurchaseType", type);
        o.addProperty("Amount", it.s("Amount").isEmpty() ? "0" : it.s("Amount"));
        o.addProperty("PaymentDate", owned ? TIME.format(p.start) : "");
        o.addProperty("PaymentEndDate", owned && p.end != null ? TIME.format(p.end) : "");
        if (type.equals("1") || type.equals("2")) {
            JsonArray subs = new JsonArray();
            for (JsonElement e : it.c.getAsJsonArray("options")) {
                JsonArray opt = e.getAsJsonArray();
                subs.add(obj("ProductId", opt.get(0).getAsString(), "BookID", it.id,
                        "Amount", opt.get(2).getAsString(), "SubscriptionSubType", opt.get(1).getAsString()));
            }
            o.add("PaymentOption", obj("SubscriptionType", subs));
        }
        if (it.article) {
            o.addProperty("Author", it.s("AuthorName"));
            o.addProperty("LongDescription", it.s("LongDescription"));
        }
        o.addProperty("ispanic", "false");
        o.addProperty("panicmessage", "");
        return o;
    }

    JsonArray items(List<Item> list, User u) {
        JsonArray a = new JsonArray();
        for (Item it : list) a.add(item(it, u));
        return a;
    }

    /** One page of 25, each item carrying TotalRecords (all matches). */
    JsonArray page(List<Item> list, String pageIndex, User u) {
        int p = Math.min(Math.max(1, toInt(pageIndex, 1)), 100000);
        JsonArray a = new JsonArray();
        for (Item it : list.subList(Math.min(list.size(), (p - 1) * PAGE), Math.min(list.size(), p * PAGE))) {
            JsonObject o = item(it, u);
            o.addProperty("TotalRecords", "" + list.size());
            a.add(o);
        }
        return a;
    }

    /** A book's pages (an article is one page of its text); a book without pages gets one. */
    JsonArray pages(Item it, User u) {
        JsonArray pages = it.c.getAsJsonArray("pages");
        if (pages == null) {
            String text = it.article ? it.s("LongDescription") : "<p>" + it.s("ShortDescription") + "</p>";
            pages = arr(arr(new JsonPrimitive(it.s("MaterialTitle")), new JsonPrimitive(text)));
        }
        JsonArray a = new JsonArray();
        for (int i = 0; i < pages.size(); i++) {
            JsonObject o = item(it, u);
            o.addProperty("BooKindex", "" + (i + 1));
            o.addProperty("PageTitle", pages.get(i).getAsJsonArray().get(0).getAsString());
            o.addProperty("PageText", pages.get(i).getAsJsonArray().get(1).getAsString());
            a.add(o);
        }
        return a;
    }

    List<Item> pick(JsonArray ids) {
        List<Item> list = new ArrayList<>();
        for (JsonElement e : ids) {
            Item it = live(e.getAsString());
            if (it != null) list.add(it);
        }
        return list;
    }

    List<Item> saved(User u) {
        List<Item> list = new ArrayList<>();
        if (u != null) {
            for (String id : u.saved.keySet()) {
                Item it = live(id);
                if (it != null) list.add(it);
            }
        }
        return list;
    }

    String likedBooks(User u, Set<String> ids) {
        return u == null ? "" : ids.stream().filter(id -> items.containsKey(id) && !items.get(id).article).collect(Collectors.joining(","));
    }

    JsonObject status(User u) {
        return obj("Islogin", u == null ? "0" : "1", "Role", u == null ? "" : u.role, "IsPro", "" + (u != null && u.pro),
                "Likebook", likedBooks(u, u == null ? Set.of() : u.liked),
                "UnLikebook", likedBooks(u, u == null ? Set.of() : u.unliked));
    }

    // ---- state changes ----

    void like(User u, String id, boolean like) {
        Item it = live(id);
        if (u == null || it == null) return;
        if (like) {
            u.unliked.remove(it.id);
            if (u.liked.add(it.id)) {
                it.likes++;
                it.likesChanged = clock();
            }
        } else {
            u.unliked.add(it.id);
            if (u.liked.remove(it.id)) {
                it.likes--;
                it.likesChanged = clock();
            }
        }
    }

    void buy(User u, String bookId, int subType, LocalDateTime start) {
        Purchase p = new Purchase();
        p.start = start;
        p.end = subType == 1 ? start.plusWeeks(1) : subType == 2 ? start.plusMonths(1) : subType == 3 ? start.plusYears(1) : null;
        u.bought.put(bookId, p);
    }

    // ---- the calls ----

    /** The JSON answer to a call, or null for an unknown method. */
    String answer(String method, Map<String, String> p) {
        calls.add(method);
        last.put(method, p);
        User u = user(p.get("UserName"));
        switch (method) {
            case "LogIn": {
                boolean ok = u != null && u.password.equals(p.getOrDefault("Password", ""));
                return doc("Item", arr(status(ok ? u : null)));
            }
            case "Registration": {
                String email = key(p.get("Email"));
                if (email.isEmpty()) return docText(obj("Status", "-1"));
                if (users.containsKey(email)) return docText(obj("Status", "0"));
                User n = new User();
                n.name = v(p, "username");
                n.email = v(p, "Email");
                n.password = p.getOrDefault("password", "");
                users.put(email, n);
                return docText(obj("Status", "" + users.size()));
            }
            case "ForgotPass":
                return docText(response("Table", user(p.get("Emailaddress")) != null));
            case "ChangePassword": {
                String next = p.getOrDefault("Newpassword", "");
                boolean ok = u != null && u.password.equals(p.getOrDefault("OldPassword", "")) && !next.isEmpty();
                if (ok) u.password = next;
                return docText(response("Login", ok));
            }
            case "UpdatedBook":
                return sync(u, v(p, "DateTime"));
            case "NewHomePage":
                return home(u);
            case "CategoryListwithLanguage":
            case "ArticleList": {
                String cat = v(p, "CategoryId"), sub = v(p, "SubCategoryId"), lang = v(p, "LanguageId");
                List<Item> list = find(it -> it.s("cat").equals(cat) && (all(sub) || it.s("sub").equals(sub))
                        && (all(lang) || it.s("lang").equals(lang)));
                return doc("Item", page(list, v(p, "pageIndex"), u));
            }
            case "Category": {
                String cat = v(p, "catId");
                return doc("Item", items(find(it -> it.s("cat").equals(cat)), u));
            }
            case "SearchBook": {
                String k = v(p, "Searchkey").toLowerCase(Locale.ROOT);
                boolean articles = v(p, "Type").equalsIgnoreCase("A");
                List<Item> hits = find(it -> it.article == articles && (it.s("MaterialTitle").toLowerCase(Locale.ROOT).contains(k)
                        || it.s("EnglishTitle").toLowerCase(Locale.ROOT).contains(k)
                        || it.s("AuthorName").toLowerCase(Locale.ROOT).contains(k)));
                String set = obj("BookOrArticleArray", page(hits, v(p, "PageIndex"), u)).toString();
                return obj("DocumentElement", obj("NewDataSet", set)).toString();
            }
            case "BookDetail":
            case "ArticleDetail": {
                Item it = live(v(p, method.equals("BookDetail") ? "BookID" : "ArticleId"));
                if (it == null) return doc("Item", new JsonArray());
                if (u != null && it.article == method.equals("ArticleDetail")) u.saved.putIfAbsent(it.id, clock());
                return doc("Item", method.equals("BookDetail") ? pages(it, u) : arr(item(it, u)));
            }
            case "MyBooks":
            case "MyArticle": {
                boolean articles = method.equals("MyArticle");
                List<Item> list = saved(u).stream().filter(it -> it.article == articles).collect(Collectors.toList());
                return doc(articles ? "MyArticle" : "BookMaster", items(list, u));
            }
            case "delete":
                if (u != null) u.saved.remove(v(p, "Bookid"));
                return done();
            case "DeleteSavedBookAndArticles":
                if (u != null) {
                    for (String id : v(p, "Id").split("\\s*,\\s*")) u.saved.remove(id);
                }
                return done();
            case "Like":
                like(u, v(p, "bookID"), v(p, "isLike").equalsIgnoreCase("true"));
                return done();
            case "PopularBook":
            case "PopularArticle": {
                Item it = live(v(p, method.equals("PopularBook") ? "BookID" : "ArticleId"));
                if (it != null) it.reads++;
                return done();
            }
            case "MoreApplication": {
                JsonArray a = new JsonArray();
                for (JsonElement e : apps) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("ispanic", "false");
                    o.addProperty("panicmessage", "");
                    a.add(o);
                }
                return doc("Dictionarymaster", a);
            }
            case "Payment":
                if (u != null) u.pro = true;
                return doc("Item", arr(status(u)));
            case "ConfirmPurcheseBook": {
                Item it = live(v(p, "BookId"));
                if (u != null && it != null) {
                    int sub = toInt(v(p, "subscriptionSubType"), -1);
                    if (sub < 0 && it.c.has("options")) {
                        for (JsonElement e : it.c.getAsJsonArray("options")) {
                            if (e.getAsJsonArray().get(0).getAsString().equals(v(p, "ProductId"))) {
                                sub = e.getAsJsonArray().get(1).getAsInt();
                            }
                        }
                    }
                    buy(u, it.id, Math.max(sub, 0), clock());
                }
                return done();
            }
            default:
                return null;
        }
    }

    /** UpdatedBook: what changed since the given time (an unreadable time means since ever). */
    String sync(User u, String dateTime) {
        LocalDateTime since;
        try {
            since = LocalDateTime.parse(dateTime, TIME);
        } catch (RuntimeException e) {
            since = LocalDateTime.MIN;
        }
        LocalDateTime from = since, now = clock();
        JsonObject o = new JsonObject();
        for (boolean articles : new boolean[] {false, true}) {
            o.addProperty(articles ? "UpdatedArticle" : "Updatedbook",
                    ids(it -> it.article == articles && it.deleted == null && !it.modified.isBefore(from)));
            o.addProperty(articles ? "DeletedArticle" : "Deletedbook",
                    ids(it -> it.article == articles && it.deleted != null && !it.deleted.isBefore(from)));
            String saved = u == null ? "" : u.saved.entrySet().stream()
                    .filter(e -> !e.getValue().isBefore(from) && items.containsKey(e.getKey()) && items.get(e.getKey()).article == articles)
                    .map(Map.Entry::getKey).collect(Collectors.joining(","));
            if (!saved.isEmpty()) o.addProperty(articles ? "SaveArticle" : "SaveBook", saved);
        }
        o.addProperty("ExpireBooks", u == null ? "" : u.bought.entrySet().stream()
                .filter(e -> e.getValue().end != null && !e.getValue().end.isAfter(now) && !e.getValue().end.isBefore(from))
                .map(Map.Entry::getKey).collect(Collectors.joining(",")));
        JsonObject s = status(u);
        o.add("Likebook", s.get("Likebook"));
        o.add("UnLikebook", s.get("UnLikebook"));
        String counts = items.values().stream()
                .filter(it -> !it.article && it.deleted == null && it.likesChanged != null && !it.likesChanged.isBefore(from))
                .map(it -> it.id + "-" + it.likes).collect(Collectors.joining(","));
        if (!counts.isEmpty()) o.addProperty("BookLikeCount", counts);
        o.addProperty("CurrentDate", TIME.format(now));
        o.add("IsPro", s.get("IsPro"));
        o.addProperty("ispanic", "false");
        o.addProperty("panicmessage", "");
        return obj("DocumentElement", obj("SyncStatus", o)).toString();
    }

    /** NewHomePage: picks, most read books, categories, subcategories and languages. */
    String home(User u) {
        JsonObject d = new JsonObject();
        d.add("TopFourBookArray", items(pick(topFour), u));
        List<Item> books = find(it -> !it.article);
        books.sort(Comparator.comparingInt((Item it) -> -it.reads));
        d.add("TopTenPopularBooks", items(books.subList(0, Math.min(10, books.size())), u));
        d.add("EditorChoice", items(pick(editors), u));
        JsonArray nine = new JsonArray(), allCats = new JsonArray(), subs = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            String id = c.get("id").getAsString(), en = c.get("en").getAsString(), ur = c.get("ur").getAsString();
            String cover = IMAGES + "category" + id + ".png";
            if (nine.size() < 9) nine.add(obj("Id", id, "CategoryName", en, "UrduCategoryName", ur, "CoverImage", cover));
            allCats.add(obj("CatId", id, "CategoryName", en, "UrduCategoryName", ur, "CoverImage", cover));
            for (JsonElement se : c.getAsJsonArray("subs")) {
                JsonArray sub = se.getAsJsonArray();
                subs.add(obj("CategoryId", id, "Id", sub.get(0).getAsString(), "CategoryName", en, "UrduCategoryName", ur,
                        "SubCategoryName", sub.get(1).getAsString(), "SubUrduCategoryName", sub.get(2).getAsString(),
                        "CoverImage", IMAGES + "subcategory" + sub.get(0).getAsString() + ".png"));
            }
        }
        d.add("TopNineCategory", nine);
        d.add("Allcatagory", allCats);
        d.add("Subcatagory", subs);
        d.add("Language", languages.deepCopy());
        return obj("NewDataSet", d.toString()).toString();
    }
}
