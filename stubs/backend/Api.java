// Stand-in for the shop's REST backend (which can't be had here): the route table of every
// /api/v1 call the app makes, each answered from the Store, and the JSON shapes of the app's
// models (Jackson 1.x keys as the app's model classes name them; lists are [] rather than null).
package backend;

import backend.BackendServer.Call;
import backend.Store.Address;
import backend.Store.Collection;
import backend.Store.Company;
import backend.Store.Item;
import backend.Store.Order;
import backend.Store.Product;
import backend.Store.Service;
import backend.Store.Story;
import backend.Store.User;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.MAPPER;
import static backend.BackendServer.fail;
import static backend.Store.COLLECTION;
import static backend.Store.RUBRIC;
import static backend.Store.SHOP;
import static backend.Store.STORY;
import static backend.Store.USER;

/**
 * Answers each call by matching it against routes that the constructor registers group by group,
 * with {id} becoming a signed-number capture under /api/v1. dispatch tries routes in the order
 * they were registered and runs the first whose method equals the call's and whose pattern matches
 * the whole path, leaving the matcher in c.params for the handler's id and param lookups. Routes
 * added through on first set c.me from the bearer token and give 401 when no user holds it. Open
 * routes skip that check, and an unmatched call gives 404. Handlers read and change the Store and
 * return maps built by obj, with lists cut by page's skip and count.
 */
class Api {

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    private static final List<String> PROFILE_FIELDS = Arrays.asList("nickname", "phone", "about", "email",
            "birthDay", "sex", "regionId", "isPushNotif", "newPrivateMessageNotif", "newPromoNotif", "avatarUrl");

    private final List<Route> mRoutes = new ArrayList<>();
    private final Store s;

    Api(Store store) {
        s = store;
        users();
        products();
        collections();
        cart();
        shopsAndPeople();
        feedsAndSearch();
    }

    Object dispatch(Call c) throws Exception {
        for (Route r : mRoutes) {
            Matcher matcher = r.pattern.matcher(c.path);
            if (!r.method.equals(c.method) || !matcher.matches()) continue;
            c.params = matcher;
            if (!r.open) {
                c.me = s.userByToken(c.token);
                if (c.me == null) throw fail(401, "token", "Please sign in again");
            }
            return r.handler.handle(c);
        }
        throw fail(404, "path", "No such call: " + c.method + " " + c.path);
    }

    /** A call that needs the bearer token; {id} in the path stands for a number. */
    private void on(String method, String path, Handler handler) {
        add(method, path, false, handler);
    }

    /** A call made before the app has a token. */
    private void open(String method, String path, Handler handler) {
        add(method, path, true, handler);
    }

    private void add(String method, String path, boolean open, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile("/api/v1" + path.replace("{id}", "(-?\\d+)")), open, handler));
    }

    // ---- routes

    private void users() {
        open("POST", "/users/login", c -> {
            JsonNode b = c.json();
            User u = s.login(b.path("email").getTextValue(), b.path("password").getTextValue());
            device(u, b);
            String avatar = b.path("avatarUrl").getTextValue();
            if (avatar != null && !avatar.isEmpty() && !avatar.equals(u.avatarUrl)) {
                u.avatarUrl = avatar;
                u.modifyDate = System.currentTimeMillis();
            }
            return u;
        });
        open("POST", "/users", c -> {
            JsonNode b = c.json();
            User u = s.register(b.path("email").getTextValue(), b.path("password").getTextValue(),
                    b.path("nickname").getTextValue(), b.path("sex").asInt(), 0);
            device(u, b);
            return u;
        });
        open("POST", "/users/social", c -> {
            JsonNode b = c.json();
            int net = b.path("socialNet").asInt(b.path("net").asInt());
            User u = s.userBySocial(net, b.path("socialId").asText());
            if (u == null) {
                String email = b.path("email").getTextValue();
                if (email == null || email.isEmpty()) throw fail(409, "email", "Enter your email to finish signing in");
                u = s.userByEmail(email);
                if (u == null) {
                    u = s.register(email, Store.md5(UUID.randomUUID().toString()), b.path("nickname").getTextValue(),
                            b.path("sex").asInt(), net);
                    if (b.path("avatarUrl").isTextual()) u.avatarUrl = b.path("avatarUrl").getTextValue();
                } else {
                    String password = b.path("password").getTextValue();
                    if (password == null || password.isEmpty()) {
                        throw fail(410, "password", "This email is registered: enter its password to join the accounts");
                    }
                    if (!password.equals(u.password)) throw fail(400, "password", "Wrong password");
                }
                s.link(u, b);
            }
            device(u, b);
            return u;
        });
        open("POST", "/token", c -> {
            User u = s.login(c.text("email"), c.text("password"));
            return obj("accessToken", s.issueToken(u), "expiresIn", Store.TOKEN_LIFETIME_SECONDS);
        });
        open("POST", "/users/recoverypassword", c -> {
            User u = s.userByEmail(String.valueOf(c.text("email")));
            if (u == null) throw fail(400, "email", "No account has this email");
            String password = UUID.randomUUID().toString().substring(0, 8);
            u.password = Store.md5(password);
            Store.Mail mail = new Store.Mail();
            mail.to = u.email;
            mail.text = "Your new password: " + password;
            s.outbox.add(mail);
            return message("A new password was sent to " + u.email);
        });
        on("GET", "/users/{id}", c -> c.id(1) == c.me.id ? c.me : publicUser(s.user(c.id(1))));
        on("PUT", "/users", c -> {
            ObjectNode changes = ((ObjectNode) c.json()).retain(PROFILE_FIELDS);
            List<String> unset = new ArrayList<>();
            changes.getFieldNames().forEachRemaining(name -> {
                if (changes.get(name).isNull()) unset.add(name);
            });
            changes.remove(unset);
            String email = changes.path("email").getTextValue();
            if (email != null && !email.equalsIgnoreCase(c.me.email)) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "email", "Enter a valid email");
                if (s.userByEmail(email) != null) throw fail(400, "email", "This email is already registered");
            }
            if (changes.has("nickname") && changes.get("nickname").asText().trim().isEmpty()) {
                throw fail(400, "nickname", "Enter your name");
            }
            try {
                MAPPER.readerForUpdating(c.me).readValue(changes);
            } catch (Exception e) {
                throw fail(400, "user", "Wrong profile data");
            }
            c.me.modifyDate = System.currentTimeMillis();
            return c.me;
        });
        on("POST", "/users/(merge|unmerge)", c -> {
            JsonNode b = c.json();
            if (c.param(1).equals("merge")) {
                s.link(c.me, b);
            } else {
                Store.Social social = s.socialOf(c.me, b.path("socialNet").asInt(b.path("net").asInt()));
                if (social == null) throw fail(400, "socialNet", "This account is not linked");
                c.me.authIds.remove(social);
                c.me.modifyDate = System.currentTimeMillis();
            }
            return c.me;
        });
        on("POST", "/users/signout", c -> {
            c.me.pushId = null;
            s.tokens.remove(c.token);
            return message("Signed out");
        });
        on("PUT", "/users/pushid", c -> {
            c.me.pushId = c.text("pushId");
            c.me.deviceId = c.text("deviceId");
            return message("Push id saved");
        });
        on("PUT", "/users/changepassword", c -> {
            String newPassword = c.text("newPassword");
            if (!c.me.password.equals(c.text("oldPassword"))) throw fail(400, "oldPassword", "Wrong current password");
            if (newPassword == null || newPassword.isEmpty()) throw fail(400, "newPassword", "Enter a new password");
            c.me.password = newPassword;
            return message("Password changed");
        });
        on("POST", "/users/delete/me", c -> {
            if (!c.me.password.equals(c.text("password"))) throw fail(400, "password", "Wrong password");
            s.deleteUser(c.me);
            return message("Account deleted");
        });
        on("POST", "/avatar", c -> {
            long id = s.nextId();
            String name = "avatar" + id + ".jpg";
            s.files.put(name, filePart(c));
            c.me.avatarUrl = s.image(name);
            c.me.modifyDate = System.currentTimeMillis();
            return obj("id", id, "fileUUID", UUID.randomUUID().toString(), "attachmentType", 2, "fileName", "avatar.jpg",
                    "newFileName", name, "externalUrl", c.me.avatarUrl, "bucket", null, "modifyDate", c.me.modifyDate);
        });
        on("GET", "/users/{id}/statistic", c -> {
            User u = s.user(c.id(1));
            Collection discount = discountOf(u);
            return stats(s.collectionsOf(u.id).size(), s.followers(USER, u.id).size(), s.savedBy(u.id).size(),
                    discount == null ? 0 : discount.products.size(), s.followings(u.id, USER).size(),
                    s.followings(u.id, SHOP).size(), s.followings(u.id, COLLECTION).size(), 0,
                    s.isFollowing(c.me.id, USER, u.id));
        });
        on("GET", "/regions/{id}", c -> {
            Store.Region r = s.regions.get(c.id(1));
            if (r == null) throw fail(404, "id", "No such city");
            return r;
        });
        on("GET", "/regions", c -> filter(new ArrayList<>(s.regions.values()), r -> contains(r.title, c.q("q"))));
    }

    private void products() {
        on("GET", "/products/{id}", c -> {
            Product p = s.product(c.id(1));
            p.views++;
            c.me.viewed.remove(p.id);
            c.me.viewed.addFirst(p.id);
            return product(p, c.me, true);
        });
        on("GET", "/products/{id}/similar/products", c -> {
            Product p = s.product(c.id(1));
            Service category = s.services.get(p.serviceId);
            return products(page(filter(all(), q -> q != p && s.inCategory(q, category.parentId == 0 ? category.id
                    : category.parentId)), c), c.me);
        });
        on("GET", "/products/{id}/recommended/products", c -> {
            Product p = s.product(c.id(1));
            List<Product> list = new ArrayList<>();
            for (User saver : s.savers(p.id)) {
                for (Product q : s.savedBy(saver.id)) if (q != p && !list.contains(q)) list.add(q);
            }
            return products(page(list, c), c.me);
        });
        on("POST", "/products/{id}/add_to_cart", c -> {
            JsonNode b = c.json();
            s.addToCart(c.me, s.product(c.id(1)), b.path("quantity").asInt(1), b.path("color").getTextValue(),
                    b.path("size").getTextValue());
            return message("Added to the cart");
        });
        on("POST", "/products/{id}/buy", c -> {
            s.product(c.id(1)).buys++;
            return message("Sent to the shop");
        });
        on("POST", "/collections/(wantdiscount|notwantdiscount)/{id}", c -> {
            Product p = s.product(c.id(2));
            Collection discount = s.discountCollection(c.me);
            if (c.param(1).equals("wantdiscount")) discount.products.put(p.id, s.nextId());
            else discount.products.remove(p.id);
            return message("Saved");
        });
        on("GET", "/products/myviews", c -> {
            List<Product> list = new ArrayList<>();
            for (long id : c.me.viewed) if (s.products.containsKey(id)) list.add(s.products.get(id));
            return products(page(list, c), c.me);
        });
        on("GET", "/products/cart", c -> {
            List<Long> inCart = new ArrayList<>();
            for (Order o : s.ordersOf(c.me)) for (Item i : o.rows) if (o.status == 0) inCart.add(i.productId);
            List<Product> list = filter(popular(), p -> p.isAvailable && s.companies.get(p.companyId).cartEnabled
                    && !inCart.contains(p.id));
            return products(page(list, c), c.me);
        });
        on("GET", "/products/v4/search", c -> {
            String q = c.q("q") == null ? "" : c.q("q").trim();
            if (!q.isEmpty() && c.qi("skip", 0) == 0) {
                c.me.searches.remove(q);
                c.me.searches.addFirst(q);
            }
            List<Product> list = filter(search(q), p -> (!"true".equals(c.q("isDiscount")) || p.salePercent != null)
                    && p.effectivePrice() >= c.qi("priceFrom", 0) && p.effectivePrice() <= c.qi("priceTo", Integer.MAX_VALUE)
                    && (c.qs("searchFilter.vendors").isEmpty() || c.qs("searchFilter.vendors").contains(p.vendor))
                    && hasClone(p, c.qs("searchFilter.colors"), true) && hasClone(p, c.qs("searchFilter.sizes"), false));
            if (c.qi("sortBy", 0) == 1) {
                list.sort(Comparator.comparingInt(Product::effectivePrice));
                if (c.qi("sortDirection", 1) == 2) Collections.reverse(list);
            }
            return products(page(list, c), c.me);
        });
        on("GET", "/products/filters/search", c -> {
            List<Product> found = search(c.q("q") == null ? "" : c.q("q").trim());
            Map<String, Integer> colors = new TreeMap<>(), sizes = new TreeMap<>(), vendors = new TreeMap<>();
            int min = Integer.MAX_VALUE, max = 0;
            for (Product p : found) {
                min = Math.min(min, p.effectivePrice());
                max = Math.max(max, p.effectivePrice());
                vendors.merge(p.vendor, 1, Integer::sum);
                List<String> seen = new ArrayList<>();
                for (Store.Clone clone : p.clones) {
                    if (!seen.contains("c" + clone.color)) colors.merge(clone.color, 1, Integer::sum);
                    if (!seen.contains("s" + clone.size)) sizes.merge(clone.size, 1, Integer::sum);
                    seen.add("c" + clone.color);
                    seen.add("s" + clone.size);
                }
            }
            return obj("isDiscount", false, "priceFrom", found.isEmpty() ? 0 : min, "priceTo", max, "sortBy", 0,
                    "sortDirection", 0, "colors", attributes(colors), "sizes", attributes(sizes), "vendors", attributes(vendors));
        });
        on("GET", "/products/recent/search", c -> {
            List<Object> list = new ArrayList<>();
            for (String text : c.me.searches) list.add(searchItem(5, 0, text, text, null, 0));
            return page(list, c);
        });
        on("DELETE", "/products/recent/search", c -> {
            c.me.searches.clear();
            return obj();
        });
        on("GET", "/products/trend", c -> {
            Store.Filter f = c.me.filter;
            List<Product> list = filter(popular(), p -> Store.genderFits(p.gender, f.gender)
                    && (f.ids.isEmpty() || f.ids.stream().anyMatch(id -> s.inCategory(p, id)))
                    && p.effectivePrice() >= f.priceFrom && (f.priceTo == 0 || p.effectivePrice() <= f.priceTo));
            if (f.priceDirection != 0) {
                list.sort(Comparator.comparingInt(Product::effectivePrice));
                if (f.priceDirection == 2) Collections.reverse(list);
            }
            return products(page(list, c), c.me);
        });
        on("GET", "/products/editorial", c -> {
            List<Product> list = new ArrayList<>();
            for (Collection col : s.collections.values()) {
                if (col.editorial) for (Product p : s.productsOf(col)) if (!list.contains(p)) list.add(p);
            }
            return products(page(list, c), c.me);
        });
        on("GET", "/products/sales", c -> products(page(filter(all(), p -> p.salePercent != null), c), c.me));
        on("GET", "/products/discountsaved", c -> {
            Collection discount = discountOf(c.me);
            return products(page(filter(all(), p -> p.salePercent != null && (s.savedIn(c.me, p.id) != null
                    || (discount != null && discount.products.containsKey(p.id)))), c), c.me);
        });
        on("GET", "/products/mostpopular", c -> products(page(popular(), c), c.me));
        on("GET", "/products/mostsaved", c -> {
            List<Product> list = all();
            list.sort((a, b) -> s.savers(b.id).size() - s.savers(a.id).size());
            return products(page(list, c), c.me);
        });
        on("GET", "/users/{id}/products", c -> products(page(s.savedBy(s.user(c.id(1)).id), c), c.me));
        on("GET", "/companies/{id}/products", c -> products(page(s.productsOfCompany(s.company(c.id(1)).id), c), c.me));
        on("GET", "/categories/{id}/products", c -> products(page(filter(all(), p -> s.inCategory(p, c.id(1))), c), c.me));
        on("GET", "/products/{id}/saved/users", c -> followerUsers(page(s.savers(s.product(c.id(1)).id), c), c.me));
    }

    private void collections() {
        on("GET", "/collections/{id}", c -> collection(s.collection(c.id(1)), c.me));
        on("GET", "/(?:companies/)?collections/{id}/products", c -> products(page(s.productsOf(s.collection(c.id(1))), c), c.me));
        on("GET", "/users/{id}/collections/discount", c -> {
            if (c.id(1) != c.me.id) throw fail(403, "id", "Only your own list");
            return collection(s.discountCollection(c.me), c.me);
        });
        on("POST", "/collections", c -> collection(s.userCollection(c.me, c.text("title")), c.me));
        on("PUT", "/collections", c -> {
            JsonNode b = c.json();
            Collection col = own(c, b.path("id").asLong());
            String title = b.path("title").getTextValue();
            if (title == null || title.trim().isEmpty()) throw fail(400, "title", "Enter a name for the collection");
            col.title = title.trim();
            if (b.path("coverUrl").isTextual()) col.coverUrl = b.path("coverUrl").getTextValue();
            return message("Collection saved");
        });
        on("DELETE", "/collections/{id}", c -> {
            s.collections.remove(own(c, c.id(1)).id);
            s.follows.removeIf(f -> f.type == COLLECTION && f.targetId == c.id(1));
            return message("Collection deleted");
        });
        on("GET", "/users/{id}/collections", c -> collections(page(s.collectionsOf(s.user(c.id(1)).id), c), c.me));
        on("GET", "/companies/{id}/collections", c -> collections(page(filter(new ArrayList<>(s.collections.values()),
                col -> col.userId == 0 && col.companyId == c.id(1)), c), c.me));
        on("POST", "/collections/{id}/products/{id}", c -> {
            s.save(c.me, c.id(1), c.id(2));
            return message("Saved");
        });
        on("DELETE", "/collections/{id}/products/{id}", c -> {
            s.unsave(c.me, c.id(1), c.id(2));
            return message("Removed");
        });
        on("GET", "/collections/editorial", c -> collections(page(filter(new ArrayList<>(s.collections.values()),
                col -> col.editorial), c), c.me));
        on("GET", "/collections/aggregate", c -> {
            List<Collection> list = filter(new ArrayList<>(s.collections.values()), col -> !col.discount
                    && contains(col.title, c.q("q")));
            return map(page(list, c), col -> followerCollection(col, c.me));
        });
    }

    private void cart() {
        on("GET", "/orders/count", c -> filter(s.ordersOf(c.me), o -> o.status == c.qi("status", 0)).size());
        on("GET", "/orders", c -> map(filter(s.ordersOf(c.me), o -> (c.q("eqStatus") == null || o.status == c.qi("eqStatus", 0))
                && (c.q("notEqStatus") == null || o.status != c.qi("notEqStatus", 0))), this::order));
        on("GET", "/orders/{id}", c -> order(s.order(c.me, c.id(1))));
        on("DELETE", "/orders/{id}", c -> {
            Order o = s.order(c.me, c.id(1));
            if (o.status != 0) throw fail(400, "id", "A placed order can't be deleted");
            s.orders.remove(o.id);
            return message("Order deleted");
        });
        on("DELETE", "/orders_items/{id}", c -> {
            s.deleteItem(c.me, c.id(1));
            return message("Item deleted");
        });
        on("PUT", "/orders_items/{id}", c -> {
            JsonNode b = c.json();
            s.updateItem(c.me, c.id(1), b.path("quantity").asInt(), b.path("color").getTextValue(), b.path("size").getTextValue());
            return message("Item saved");
        });
        on("GET", "/orders/{id}/delivery_variants", c -> {
            List<Object> list = new ArrayList<>();
            for (int[] v : s.deliveryVariants(c.me, s.order(c.me, c.id(1)), c.qi("addressId", 0))) {
                // DeliveryVariant is read strictly: these four keys only.
                list.add(obj("variantId", v[0], "title", v[0] == -1 ? "Choose a delivery address" : Store.DELIVERY_TITLES[v[0] - 1],
                        "description", v[0] == -1 ? "" : v[2] + "-" + v[3] + " days", "price", v[1]));
            }
            return list;
        });
        on("POST", "/orders/{id}/confirm", c -> map(s.confirm(c.me, c.id(1), c.json()), this::item));
        on("GET", "/deliveryaddress", c -> s.addressesOf(c.me));
        on("GET", "/deliveryaddress/{id}", c -> s.address(c.me, c.id(1)));
        on("POST", "/deliveryaddress", c -> {
            Address a = MAPPER.readValue(c.json(), Address.class);
            a.id = (int) s.nextId();
            return s.saveAddress(c.me, a);
        });
        on("PUT", "/deliveryaddress/{id}", c -> {
            s.address(c.me, c.id(1));
            Address a = MAPPER.readValue(c.json(), Address.class);
            a.id = (int) c.id(1);
            return s.saveAddress(c.me, a);
        });
        on("DELETE", "/deliveryaddress/{id}", c -> {
            s.addresses.remove(s.address(c.me, c.id(1)).id);
            List<Address> rest = s.addressesOf(c.me);
            if (!rest.isEmpty() && rest.stream().noneMatch(a -> a.isPrimary)) rest.get(0).isPrimary = true;
            return message("Address deleted");
        });
    }

    private void shopsAndPeople() {
        on("GET", "/companies/{id}", c -> company(s.company(c.id(1)), c.me));
        on("GET", "/companies/{id}/statistic", c -> {
            Company co = s.company(c.id(1));
            int collections = filter(new ArrayList<>(s.collections.values()), col -> col.userId == 0 && col.companyId == co.id).size();
            return stats(collections, s.followers(SHOP, co.id).size(), s.productsOfCompany(co.id).size(), 0, 0, 0, 0,
                    storiesOf(co.id).size(), s.isFollowing(c.me.id, SHOP, co.id));
        });
        on("GET", "/companies/{id}/stories", c -> map(page(storiesOf(s.company(c.id(1)).id), c), st -> story(st, c.me, false)));
        on("GET", "/companies/aggregate", c -> followerShops(page(filter(companies(), co -> contains(co.name, c.q("q"))), c), c.me));
        on("GET", "/companies/new", c -> {
            List<Company> list = filter(companies(), co -> co.created > System.currentTimeMillis() - 30 * Store.DAY);
            list.sort((a, b) -> Long.compare(b.created, a.created));
            return followerShops(page(list, c), c.me);
        });
        on("GET", "/stream/training/shops", c -> followerShops(page(filter(companies(), co ->
                (!"true".equals(c.q("isRecommended")) || co.recommended)
                        && (!"true".equals(c.q("isNew")) || co.created > System.currentTimeMillis() - 30 * Store.DAY)
                        && Store.genderFits(co.gender, c.qi("gender", 3))), c), c.me));
        on("GET", "/landing", c -> obj("banners", s.banners, "shops", map(companies(), co -> company(co, c.me)),
                "services", s.tags));
        on("POST", "/(follow|unfollow)/{id}", c -> {
            s.follow(c.me, c.qi("type", 0), c.id(2), c.param(1).equals("follow"));
            return message(c.param(1).equals("follow") ? "Following" : "Not following");
        });
        on("GET", "/(users|companies)/{id}/followers", c -> {
            boolean user = c.param(1).equals("users");
            long id = user ? s.user(c.id(2)).id : s.company(c.id(2)).id;
            return followerUsers(page(users(s.followers(user ? USER : SHOP, id)), c), c.me);
        });
        on("GET", "/users/{id}/followings", c -> {
            User u = s.user(c.id(1));
            int type = c.qi("type", USER);
            List<Long> ids = s.followings(u.id, type == Store.ALL_COLLECTIONS ? COLLECTION : type);
            switch (type) {
                case USER: return followerUsers(page(users(ids), c), c.me);
                case SHOP: return followerShops(page(map(ids, id -> s.companies.get((int) (long) id)), c), c.me);
                default: return map(page(map(ids, id -> s.collections.get(id)), c), col -> followerCollection(col, c.me));
            }
        });
        on("GET", "/stream/training/users", c -> {
            List<User> list = filter(new ArrayList<>(s.users.values()), u -> u != c.me
                    && (!"true".equals(c.q("isMale")) || u.sex == 1) && (!"true".equals(c.q("isFemale")) || u.sex == 2));
            if ("true".equals(c.q("isPopular"))) {
                list.sort((a, b) -> s.followers(USER, b.id).size() - s.followers(USER, a.id).size());
            }
            return followerUsers(page(list, c), c.me);
        });
        on("GET", "/users/aggregate", c -> followerUsers(page(filter(new ArrayList<>(s.users.values()),
                u -> contains(u.nickname, c.q("q"))), c), c.me));
    }

    private void feedsAndSearch() {
        on("GET", "/feed/new/me", c -> {
            long me = c.me.id;
            List<Long> users = s.followings(me, USER);
            List<Product> list = filter(all(), p -> s.isFollowing(me, SHOP, p.companyId)
                    || s.followings(me, RUBRIC).stream().anyMatch(id -> s.inCategory(p, id))
                    || s.followings(me, COLLECTION).stream().anyMatch(id -> s.collections.get(id).products.containsKey(p.id))
                    || s.savers(p.id).stream().anyMatch(u -> users.contains(u.id)));
            Collections.reverse(list);
            return products(page(list, c), c.me);
        });
        on("GET", "/stream/training/rubrics", c -> map(page(filter(new ArrayList<>(s.services.values()),
                sv -> Store.genderFits(sv.gender, c.qi("gender", 3))), c), sv -> follower(sv.id, RUBRIC, sv.iconImgUrl,
                sv.title, "", s.followers(RUBRIC, sv.id).size(), s.isFollowing(c.me.id, RUBRIC, sv.id), null, false, false,
                new ArrayList<String>())));
        on("GET", "/stories", c -> {
            List<Story> list = new ArrayList<>(s.stories.values());
            Collections.reverse(list);
            return map(page(list, c), st -> story(st, c.me, false));
        });
        on("GET", "/stories/{id}", c -> story(story(c.id(1)), c.me, true));
        on("GET", "/stories/{id}/similar", c -> {
            Story st = story(c.id(1));
            return map(page(filter(new ArrayList<>(s.stories.values()), o -> o != st), c), o -> story(o, c.me, false));
        });
        on("GET", "/topcontent", c -> {
            Map<String, Integer> queries = new LinkedHashMap<>();
            for (User u : s.users.values()) for (String q : u.searches) queries.merge(q.toLowerCase(Locale.ROOT), 1, Integer::sum);
            List<Object> list = new ArrayList<>();
            queries.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
                    .forEach(e -> list.add(searchItem(5, 0, e.getKey(), e.getKey(), null, e.getValue())));
            for (Service sv : s.children(0)) list.add(searchItem(2, sv.id, sv.title, null, sv.iconImgUrl, 0));
            for (Company co : companies()) list.add(searchItem(3, co.id, co.name, null, co.urlCard, s.followers(SHOP, co.id).size()));
            return list;
        });
        on("GET", "/feed/v2/complete", c -> {
            String q = c.q("q") == null ? "" : c.q("q").trim();
            List<Object> list = new ArrayList<>();
            list.add(searchItem(5, 0, q, q, null, search(q).size()));
            for (Service sv : s.services.values()) if (contains(sv.title, q)) list.add(searchItem(2, sv.id, sv.title, null, sv.iconImgUrl, 0));
            for (Company co : companies()) if (contains(co.name, q)) list.add(searchItem(3, co.id, co.name, null, co.urlCard, s.followers(SHOP, co.id).size()));
            for (User u : s.users.values()) if (contains(u.nickname, q)) list.add(searchItem(4, u.id, u.nickname, null, u.avatarUrl, s.followers(USER, u.id).size()));
            for (Collection col : s.collections.values()) {
                if (!col.discount && contains(col.title, q)) list.add(searchItem(6, col.id, col.title, owner(col), ownerAvatar(col), s.followers(COLLECTION, col.id).size()));
            }
            return list;
        });
        on("GET", "/services/filtered", c -> map(page(filter(s.children(0), sv -> Store.genderFits(sv.gender, c.qi("gender", 3))), c),
                sv -> service(sv, false)));
        on("GET", "/services/{id}/childs", c -> map(page(s.children(c.id(1)), c), sv -> service(sv, false)));
        on("GET", "/users/filters", c -> {
            Store.Filter f = c.me.filter;
            int gender = c.qi("gender", 0) == 0 ? f.gender : c.qi("gender", 0);
            List<Product> priced = filter(all(), p -> Store.genderFits(p.gender, gender));
            int min = priced.stream().mapToInt(Product::effectivePrice).min().orElse(0);
            int max = priced.stream().mapToInt(Product::effectivePrice).max().orElse(0);
            return obj("gender", gender, "ids", f.ids, "priceFrom", f.priceFrom, "priceTo", f.priceTo, "priceMin", min,
                    "priceMax", max, "priceDirection", f.priceDirection, "services", map(filter(s.children(0),
                            sv -> Store.genderFits(sv.gender, gender)), sv -> service(sv, f.ids.contains(sv.id))));
        });
        on("PUT", "/users/filters", c -> {
            Store.Filter f = MAPPER.readValue(c.json(), Store.Filter.class);
            if (f.ids == null) f.ids = new ArrayList<>();
            if (f.priceTo != 0 && f.priceFrom > f.priceTo) throw fail(400, "priceFrom", "The lower price is above the upper one");
            c.me.filter = f;
            return message("Filter saved");
        });
        on("GET", "/eventlogs/v2", c -> page(s.eventsOf(c.me), c));
    }

    // ---- JSON shapes of the app's models

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> message(String text) {
        return obj("message", text);
    }

    private Map<String, Object> publicUser(User u) {
        return obj("id", u.id, "nickname", u.nickname, "avatarUrl", u.avatarUrl, "sex", u.sex, "about", u.about,
                "authIds", u.authIds, "modifyDate", u.modifyDate);
    }

    private Map<String, Object> product(Product p, User me, boolean detail) {
        Company co = s.companies.get(p.companyId);
        Collection shop = s.shopCollectionOf(p);
        Collection mine = s.savedIn(me, p.id);
        Collection discount = discountOf(me);
        List<User> savers = s.savers(p.id);
        List<Object> others = new ArrayList<>(), saved = new ArrayList<>();
        if (detail) {
            for (Product q : s.productsOfCompany(p.companyId)) if (q != p) others.add(product(q, me, false));
            for (User u : savers.subList(0, Math.min(5, savers.size()))) {
                Collection theirs = s.savedIn(u, p.id);
                saved.add(obj("userId", u.id, "name", u.nickname, "avatarUrl", u.avatarUrl, "collectionName",
                        theirs == null ? "" : theirs.title, "lastSavedProducts", products(first(s.savedBy(u.id), 3), me)));
            }
        }
        return obj("id", p.id, "title", p.title, "description", p.description, "currency", p.currency,
                "price", p.price, "salePercent", p.salePercent, "salePrice", p.salePrice,
                "imagesUrls", Collections.singletonList(p.imageUrl), "imageUrl", p.imageUrl,
                "companyName", co.name, "companyId", co.id, "companyAvatarUrl", co.urlCard,
                "collectionName", shop == null ? "" : shop.title, "collectionId", shop == null ? 0 : shop.id,
                "userCollectionName", mine == null ? null : mine.title,
                "isDiscount", discount != null && discount.products.containsKey(p.id), "isAvailable", p.isAvailable,
                "productUrl", p.productUrl, "isFollowCompany", s.isFollowing(me.id, SHOP, co.id),
                "isCartEnabled", co.cartEnabled, "otherShopProducts", others, "lastSavedUsers", saved,
                "savesCount", savers.size(), "inSelectMode", false, "isSaved", mine != null, "clones", p.clones);
    }

    private List<Object> products(List<Product> list, User me) {
        return map(list, p -> product(p, me, false));
    }

    private Map<String, Object> collection(Collection col, User me) {
        return obj("id", col.id, "title", col.title, "userId", col.userId,
                "isFollowing", s.isFollowing(me.id, COLLECTION, col.id), "ownerTitle", owner(col),
                "followersCount", s.followers(COLLECTION, col.id).size(), "lastProductsImgUrls", images(s.productsOf(col)),
                "ownerAvatarUrl", ownerAvatar(col), "isFollowCompany", col.userId == 0 && s.isFollowing(me.id, SHOP, col.companyId),
                "isChecked", false, "productsCount", col.products.size(), "coverUrl", cover(col));
    }

    private List<Object> collections(List<Collection> list, User me) {
        return map(list, col -> collection(col, me));
    }

    private Map<String, Object> company(Company co, User me) {
        return obj("id", co.id, "coverUrl", co.coverUrl, "urlCard", co.urlCard, "name", co.name,
                "description", co.description, "deliveryPageUrl", co.deliveryPageUrl, "returnPageUrl", co.returnPageUrl,
                "lastProductsUrls", images(s.productsOfCompany(co.id)), "isFollowing", s.isFollowing(me.id, SHOP, co.id));
    }

    private static Map<String, Object> follower(long id, int type, String imgUrl, String title, String subTitle,
                                                long followersCount, boolean isFollowing, String coverUrl,
                                                boolean isOwn, boolean isShopCollection, List<String> lastProductsImgUrls) {
        return obj("id", id, "type", type, "imgUrl", imgUrl, "title", title, "subTitle", subTitle,
                "followersCount", followersCount, "isFollowing", isFollowing, "coverUrl", coverUrl, "isOwn", isOwn,
                "isShopCollection", isShopCollection, "lastProductsImgUrls", lastProductsImgUrls);
    }

    private List<Object> followerUsers(List<User> list, User me) {
        return map(list, u -> follower(u.id, USER, u.avatarUrl, u.nickname, "", s.followers(USER, u.id).size(),
                s.isFollowing(me.id, USER, u.id), null, u == me, false, images(s.savedBy(u.id))));
    }

    private List<Object> followerShops(List<Company> list, User me) {
        return map(list, co -> follower(co.id, SHOP, co.urlCard, co.name, "", s.followers(SHOP, co.id).size(),
                s.isFollowing(me.id, SHOP, co.id), co.coverUrl, false, false, images(s.productsOfCompany(co.id))));
    }

    /** A collection row: the owner is the title and the collection's name the subtitle. */
    private Map<String, Object> followerCollection(Collection col, User me) {
        return follower(col.id, COLLECTION, ownerAvatar(col), owner(col), col.title, s.followers(COLLECTION, col.id).size(),
                s.isFollowing(me.id, COLLECTION, col.id), cover(col), col.userId == me.id, col.userId == 0,
                images(s.productsOf(col)));
    }

    private Map<String, Object> story(Story st, User me, boolean detail) {
        return obj("id", st.id, "title", st.title, "imgUrl", st.imgUrl, "body", st.body,
                "followersCount", s.followers(STORY, st.id).size(), "isFollowing", s.isFollowing(me.id, STORY, st.id),
                "shopName", s.companies.get(st.companyId).name,
                "products", detail ? products(map(st.productIds, id -> s.products.get(id)), me) : new ArrayList<>(),
                "followers", detail ? map(users(s.followers(STORY, st.id)), this::publicUser) : new ArrayList<>());
    }

    private Map<String, Object> order(Order o) {
        Company co = s.companies.get(o.companyId);
        Address a = s.addresses.get(o.addressId);
        int sum = 0, count = 0;
        for (Item i : o.rows) {
            sum += i.price * i.quantity;
            count += i.quantity;
        }
        return obj("id", o.id, "addressId", o.addressId, "showHeader", false, "address", a == null ? "" : a.regionName + ", " + a.name,
                "consumer", a == null ? "" : a.firstName + " " + a.lastName, "deliveryVariantId", o.deliveryVariantId,
                "companyId", co.id, "companyName", co.name, "code", o.code, "comment", o.comment,
                "modifyDate", o.modifyDate, "maxDeliveryDate", o.maxDeliveryDate, "minDeliveryDate", o.minDeliveryDate,
                "deliveryPrice", o.deliveryPrice, "paymentMethod", o.paymentMethod, "companyAvatarUrl", co.urlCard,
                "status", o.status, "totalSum", sum + o.deliveryPrice, "productCount", count,
                "rows", map(o.rows, this::item), "params", new ArrayList<>());
    }

    private Map<String, Object> item(Item i) {
        Product p = s.products.get(i.productId);
        return obj("id", i.id, "merchantId", String.valueOf(p.id), "productId", p.id, "productImageUrl", p.imageUrl,
                "productTitle", p.title, "price", (double) i.price, "salePercent", p.salePercent, "quantity", i.quantity,
                "isAvailable", p.isAvailable, "params", p.clones, "color", i.color, "size", i.size);
    }

    private Map<String, Object> service(Service sv, boolean checked) {
        return obj("id", sv.id, "title", sv.title, "iconImgUrl", sv.iconImgUrl, "hasChild", !s.children(sv.id).isEmpty(),
                "isChecked", checked);
    }

    /** A SearchItem; type 2 category, 3 shop, 4 user, 5 query, 6 collection says which id it carries. */
    private static Map<String, Object> searchItem(int type, long id, String title, String text, String previewUrl, int count) {
        return obj("id", id, "type", type, "title", title, "text", text, "previewUrl", previewUrl, "count", count,
                "serviceId", type == 2 ? id : 0, "companyId", type == 3 ? id : 0, "userId", type == 4 ? id : 0,
                "collectionId", type == 6 ? id : 0, "productId", 0);
    }

    private static Map<String, Object> stats(int collections, int followers, int products, int discount, int followingUsers,
                                             int followingShops, int followingCollections, int stories, boolean isFollowing) {
        return obj("collectionsCount", collections, "followersCount", followers, "productsCount", products,
                "savedProductsCount", products, "discountProductCount", discount, "followingsUserCount", followingUsers,
                "followingsShopCount", followingShops, "followingsCollectionCount", followingCollections,
                "storiesCount", stories, "isFollowing", isFollowing);
    }

    private static List<Object> attributes(Map<String, Integer> counts) {
        List<Object> list = new ArrayList<>();
        counts.forEach((name, count) -> list.add(obj("name", name, "count", count, "isChecked", false)));
        return list;
    }

    // ---- helpers

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> result = new ArrayList<>();
        for (T t : list) if (keep.test(t)) result.add(t);
        return result;
    }

    private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
        List<R> result = new ArrayList<>();
        for (T t : list) result.add(f.apply(t));
        return result;
    }

    private static <T> List<T> first(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    /** The page the call asks for with skip and count. */
    private static <T> List<T> page(List<T> list, Call c) {
        int skip = Math.max(0, c.qi("skip", 0));
        int count = Math.max(0, c.qi("count", list.size()));
        return skip >= list.size() ? new ArrayList<>() : first(list.subList(skip, list.size()), count);
    }

    private static boolean contains(String text, String q) {
        return q == null || (text != null && text.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT)));
    }

    private List<Product> all() {
        return new ArrayList<>(s.products.values());
    }

    /** Most viewed and saved first. */
    private List<Product> popular() {
        List<Product> list = all();
        list.sort((a, b) -> (b.views + 3 * s.savers(b.id).size()) - (a.views + 3 * s.savers(a.id).size()));
        return list;
    }

    /** Products whose title, description, brand, shop or category holds every word of q; newest first. */
    private List<Product> search(String q) {
        List<Product> list = new ArrayList<>();
        for (Product p : s.products.values()) {
            StringBuilder text = new StringBuilder(p.title + " " + p.description + " " + p.vendor + " "
                    + s.companies.get(p.companyId).name);
            for (Service sv = s.services.get(p.serviceId); sv != null; sv = s.services.get(sv.parentId)) text.append(' ').append(sv.title);
            boolean all = true;
            for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) all &= contains(text.toString(), word);
            if (all) list.add(0, p);
        }
        return list;
    }

    private static boolean hasClone(Product p, List<String> wanted, boolean color) {
        if (wanted.isEmpty()) return true;
        for (Store.Clone clone : p.clones) if (wanted.contains(color ? clone.color : clone.size)) return true;
        return false;
    }

    private List<Company> companies() {
        return new ArrayList<>(s.companies.values());
    }

    private List<User> users(List<Long> ids) {
        List<User> list = new ArrayList<>();
        for (long id : ids) if (s.users.containsKey(id)) list.add(s.users.get(id));
        return list;
    }

    private List<Story> storiesOf(long companyId) {
        List<Story> list = filter(new ArrayList<>(s.stories.values()), st -> st.companyId == companyId);
        Collections.reverse(list);
        return list;
    }

    private Story story(long id) {
        Story st = s.stories.get((int) id);
        if (st == null) throw fail(404, "id", "No such story");
        return st;
    }

    private static List<String> images(List<Product> list) {
        return map(first(list, 3), p -> p.imageUrl);
    }

    private Collection own(Call c, long id) {
        Collection col = s.collection(id);
        if (col.userId != c.me.id) throw fail(403, "id", "Not your collection");
        return col;
    }

    private Collection discountOf(User u) {
        for (Collection col : s.collections.values()) if (col.userId == u.id && col.discount) return col;
        return null;
    }

    private String owner(Collection col) {
        return col.userId == 0 ? s.companies.get(col.companyId).name : s.users.get(col.userId).nickname;
    }

    private String ownerAvatar(Collection col) {
        return col.userId == 0 ? s.companies.get(col.companyId).urlCard : s.users.get(col.userId).avatarUrl;
    }

    private String cover(Collection col) {
        List<Product> list = s.productsOf(col);
        return col.coverUrl != null ? col.coverUrl : list.isEmpty() ? null : list.get(0).imageUrl;
    }

    /** Keeps the device, push id and language a sign-in reports. */
    private static void device(User u, JsonNode b) {
        for (String field : new String[]{"deviceId", "pushId", "currentLangCode"}) {
            String value = b.path(field).getTextValue();
            if (value == null || value.isEmpty()) continue;
            if (field.equals("deviceId")) u.deviceId = value;
            else if (field.equals("pushId")) u.pushId = value;
            else u.currentLangCode = value;
        }
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(Call c) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(c.contentType == null ? "" : c.contentType);
        if (!m.find()) throw fail(400, "file", "Send the picture as multipart/form-data");
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        throw fail(400, "file", "No file in the upload");
    }
}
