// Stand-in for the shop's REST backend (which can't be had here): the in-memory data of
// BackendServer. It holds users and their tokens, the catalogue (shops, categories, products,
// collections, stories, banners, tags, regions), follows, saves, carts, orders, addresses and the
// event log, does the work on them and starts with a small seeded catalogue.
package backend;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.BackendServer.fail;

public class Store {

    public static final int USER = 1, SHOP = 2, COLLECTION = 3, RUBRIC = 4, ALL_COLLECTIONS = 6, STORY = 7;
    static final long DAY = 24L * 3600 * 1000;
    static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    public static class User {
        public long id;
        public String email, password, nickname = "", avatarUrl = "", phone = "", about = "";
        public String deviceId, pushId, currentLangCode;
        public int sex, socialNetRegistration, newPrivateMessageNotif = 3, newPromoNotif = 3;
        public JsonNode birthDay;
        public long regionId, modifyDate;
        public boolean isPushNotif = true;
        public List<Social> authIds = new ArrayList<>();
        @JsonIgnore public Filter filter = new Filter();
        @JsonIgnore public LinkedList<Long> viewed = new LinkedList<>();
        @JsonIgnore public LinkedList<String> searches = new LinkedList<>();
    }

    public static class Social {
        public long id, userId;
        public int socialNet;
        public String socialId, email, nickname, avatarUrl;
    }

    public static class Filter {
        public int gender = 3, priceFrom, priceTo, priceDirection;
        public List<Long> ids = new ArrayList<>();
    }

    public static class Company {
        public int id, gender;
        public String name, description, coverUrl, urlCard, deliveryPageUrl, returnPageUrl;
        public boolean recommended, cartEnabled;
        public long created;
    }

    public static class Service {
        public long id, parentId;
        public int gender;
        public String title, iconImgUrl;
    }

    public static class Clone {
        public String color, size;
        public boolean isAvailable;

        Clone(String color, String size, boolean isAvailable) {
            this.color = color;
            this.size = size;
            this.isAvailable = isAvailable;
        }
    }

    public static class Product {
        public long id, serviceId, created;
        public int companyId, gender, price, salePrice, views, buys;
        public String title, description, salePercent, vendor, imageUrl, productUrl, currency = "RUB";
        public boolean isAvailable = true;
        public List<Clone> clones = new ArrayList<>();

        public int effectivePrice() {
            return salePercent == null ? price : salePrice;
        }
    }

    public static class Collection {
        public long id, userId;
        public int companyId;
        public String title, coverUrl;
        public boolean editorial, discount;
        /** product id -> a sequence number of its saving, oldest first */
        public LinkedHashMap<Long, Long> products = new LinkedHashMap<>();
    }

    public static class Story {
        public int id, companyId;
        public String title, imgUrl, body;
        public List<Long> productIds = new ArrayList<>();
    }

    public static class Banner {
        public int id, type, contextId;
        public String imageUrl, title;
    }

    public static class Tag {
        public int id, type, contextId;
        public String title, iconUrl;
    }

    public static class Region {
        public long id;
        public String title;
    }

    public static class Address {
        public int id;
        public long regionId;
        public String regionName, name, street, house, floor, flat, firstName, lastName, surName, email, phone;
        public boolean isPrimary;
        @JsonIgnore public long userId;
    }

    public static class Order {
        public int id, companyId, status, addressId, deliveryVariantId, paymentMethod, deliveryPrice;
        public long userId, modifyDate, minDeliveryDate, maxDeliveryDate;
        public String code = "", comment = "";
        public List<Item> rows = new ArrayList<>();
    }

    public static class Item {
        public int id, quantity, price;
        public long productId;
        public String color, size;
    }

    public static class Follow {
        public long userId, targetId, seq;
        public int type;
    }

    public static class Mail {
        public String to, text;
    }

    /** One delivery way a shop offers: id, title, price, and its days in transit. */
    static final int[][] DELIVERY = {{1, 300, 1, 3}, {2, 0, 3, 5}};
    static final String[] DELIVERY_TITLES = {"Courier", "Pick-up point"};

    final String mBaseUrl;
    private long mNextId = 1000;

    public final Map<Long, User> users = new LinkedHashMap<>();
    /** token -> {userId, expiry time} */
    public final Map<String, long[]> tokens = new HashMap<>();
    public final Map<Integer, Company> companies = new LinkedHashMap<>();
    public final Map<Long, Service> services = new LinkedHashMap<>();
    public final Map<Long, Product> products = new LinkedHashMap<>();
    public final Map<Long, Collection> collections = new LinkedHashMap<>();
    public final Map<Integer, Story> stories = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Tag> tags = new ArrayList<>();
    public final Map<Long, Region> regions = new LinkedHashMap<>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final List<Follow> follows = new ArrayList<>();
    /** owner user id -> EventLog fields, newest last */
    public final List<Map.Entry<Long, Map<String, Object>>> events = new ArrayList<>();
    /** uploaded files by name, served back under /images/ */
    public final Map<String, byte[]> files = new HashMap<>();
    /** password recovery mails "sent" */
    public final List<Mail> outbox = new ArrayList<>();

    public Store(String baseUrl) {
        mBaseUrl = baseUrl;
        seed();
    }

    long nextId() {
        return ++mNextId;
    }

    String image(String name) {
        return mBaseUrl + "/images/" + name;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users and tokens

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw fail(404, "id", "No such user");
        return u;
    }

    public User register(String email, String password, String nickname, int sex, int socialNet) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "email", "Enter a valid email");
        if (userByEmail(email) != null) throw fail(400, "email", "This email is already registered");
        if (password == null || password.isEmpty()) throw fail(400, "password", "Enter a password");
        User u = new User();
        u.id = nextId();
        u.email = email;
        u.password = password;
        u.nickname = nickname == null || nickname.isEmpty() ? email.substring(0, email.indexOf('@')) : nickname;
        u.sex = sex;
        u.socialNetRegistration = socialNet;
        u.filter.gender = sex == 1 || sex == 2 ? sex : 3;
        u.modifyDate = System.currentTimeMillis();
        users.put(u.id, u);
        welcome(u);
        return u;
    }

    User login(String email, String password) {
        User u = email == null ? null : userByEmail(email);
        if (u == null || !u.password.equals(password)) throw fail(400, "password", "Wrong email or password");
        return u;
    }

    public String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new long[]{u.id, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000});
        return token;
    }

    User userByToken(String token) {
        long[] t = token == null ? null : tokens.get(token);
        if (t == null || t[1] < System.currentTimeMillis()) return null;
        return users.get(t[0]);
    }

    Social socialOf(User u, int net) {
        for (Social s : u.authIds) {
            if (s.socialNet == net) return s;
        }
        return null;
    }

    User userBySocial(int net, String socialId) {
        for (User u : users.values()) {
            Social s = socialOf(u, net);
            if (s != null && s.socialId.equals(socialId)) return u;
        }
        return null;
    }

    /** Links a social account to u, taking it from any other user it was linked to. */
    void link(User u, JsonNode account) {
        int net = account.path("socialNet").asInt(account.path("net").asInt());
        String socialId = account.path("socialId").getTextValue();
        if (net == 0 || socialId == null) throw fail(400, "socialId", "Social account is missing");
        User other = userBySocial(net, socialId);
        if (other != null) other.authIds.remove(socialOf(other, net));
        if (socialOf(u, net) != null) u.authIds.remove(socialOf(u, net));
        Social s = new Social();
        s.id = nextId();
        s.userId = u.id;
        s.socialNet = net;
        s.socialId = socialId;
        s.email = account.path("email").getTextValue();
        s.nickname = account.path("nickname").getTextValue();
        s.avatarUrl = account.path("avatarUrl").getTextValue();
        u.authIds.add(s);
        u.modifyDate = System.currentTimeMillis();
    }

    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(t -> t[0] == u.id);
        collections.values().removeIf(c -> {
            if (c.userId == u.id) follows.removeIf(f -> f.type == COLLECTION && f.targetId == c.id);
            return c.userId == u.id;
        });
        follows.removeIf(f -> f.userId == u.id || (f.type == USER && f.targetId == u.id));
        orders.values().removeIf(o -> o.userId == u.id);
        addresses.values().removeIf(a -> a.userId == u.id);
        events.removeIf(e -> e.getKey() == u.id);
    }

    // ---- catalogue queries

    Product product(long id) {
        Product p = products.get(id);
        if (p == null) throw fail(404, "id", "No such product");
        return p;
    }

    Company company(long id) {
        Company c = companies.get((int) id);
        if (c == null) throw fail(404, "id", "No such shop");
        return c;
    }

    Collection collection(long id) {
        Collection c = collections.get(id);
        if (c == null) throw fail(404, "id", "No such collection");
        return c;
    }

    List<Product> productsOf(Collection c) {
        List<Product> list = new ArrayList<>();
        for (Long id : c.products.keySet()) {
            if (products.containsKey(id)) list.add(0, products.get(id));
        }
        return list;
    }

    /** The shop collection a product is shown under, or null. */
    Collection shopCollectionOf(Product p) {
        for (Collection c : collections.values()) {
            if (c.userId == 0 && c.products.containsKey(p.id)) return c;
        }
        return null;
    }

    /** The user's own collections (the discount-wait list is kept apart). */
    public List<Collection> collectionsOf(long userId) {
        List<Collection> list = new ArrayList<>();
        for (Collection c : collections.values()) {
            if (c.userId == userId && !c.discount) list.add(c);
        }
        return list;
    }

    Collection discountCollection(User u) {
        for (Collection c : collections.values()) {
            if (c.userId == u.id && c.discount) return c;
        }
        Collection c = new Collection();
        c.id = nextId();
        c.userId = u.id;
        c.title = "Awaiting sale";
        c.discount = true;
        collections.put(c.id, c);
        return c;
    }

    /** Users who saved the product, the latest saver first. */
    List<User> savers(long productId) {
        List<long[]> saves = new ArrayList<>();
        for (Collection c : collections.values()) {
            Long time = c.products.get(productId);
            if (c.userId != 0 && !c.discount && time != null) saves.add(new long[]{time, c.userId});
        }
        saves.sort((a, b) -> Long.compare(b[0], a[0]));
        List<User> list = new ArrayList<>();
        for (long[] s : saves) {
            User u = users.get(s[1]);
            if (u != null && !list.contains(u)) list.add(u);
        }
        return list;
    }

    /** Products a user saved in any own collection, the latest first. */
    public List<Product> savedBy(long userId) {
        List<long[]> saves = new ArrayList<>();
        for (Collection c : collectionsOf(userId)) {
            for (Map.Entry<Long, Long> e : c.products.entrySet()) saves.add(new long[]{e.getValue(), e.getKey()});
        }
        saves.sort((a, b) -> Long.compare(b[0], a[0]));
        List<Product> list = new ArrayList<>();
        for (long[] s : saves) {
            Product p = products.get(s[1]);
            if (p != null && !list.contains(p)) list.add(p);
        }
        return list;
    }

    Collection savedIn(User u, long productId) {
        for (Collection c : collectionsOf(u.id)) {
            if (c.products.containsKey(productId)) return c;
        }
        return null;
    }

    List<Product> productsOfCompany(long companyId) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.companyId == companyId) list.add(0, p);
        }
        return list;
    }

    boolean inCategory(Product p, long serviceId) {
        for (Service s = services.get(p.serviceId); s != null; s = services.get(s.parentId)) {
            if (s.id == serviceId) return true;
        }
        return false;
    }

    List<Service> children(long parentId) {
        List<Service> list = new ArrayList<>();
        for (Service s : services.values()) {
            if (s.parentId == parentId) list.add(s);
        }
        return list;
    }

    static boolean genderFits(int gender, int wanted) {
        return wanted == 0 || wanted == 3 || gender == 3 || gender == wanted;
    }

    // ---- follows

    public boolean isFollowing(long userId, int type, long targetId) {
        for (Follow f : follows) {
            if (f.userId == userId && f.type == type && f.targetId == targetId) return true;
        }
        return false;
    }

    /** Ids of the users who follow the target, the latest first. */
    public List<Long> followers(int type, long targetId) {
        List<Long> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.type == type && f.targetId == targetId) list.add(0, f.userId);
        }
        return list;
    }

    /** Ids the user follows of this type, the latest first. */
    public List<Long> followings(long userId, int type) {
        List<Long> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.type == type && f.userId == userId) list.add(0, f.targetId);
        }
        return list;
    }

    void follow(User me, int type, long id, boolean on) {
        if (type == ALL_COLLECTIONS) type = COLLECTION;
        switch (type) {
            case USER:
                if (user(id) == me) throw fail(400, "id", "You can't follow yourself");
                break;
            case SHOP: company(id); break;
            case COLLECTION: collection(id); break;
            case RUBRIC: if (!services.containsKey(id)) throw fail(404, "id", "No such category"); break;
            case STORY: if (!stories.containsKey((int) id)) throw fail(404, "id", "No such story"); break;
            default: throw fail(400, "type", "Unknown follow type");
        }
        boolean following = isFollowing(me.id, type, id);
        if (on && !following) {
            Follow f = new Follow();
            f.userId = me.id;
            f.type = type;
            f.targetId = id;
            f.seq = nextId();
            follows.add(f);
            followEvents(me, type, id);
        } else if (!on && following) {
            final int t = type;
            follows.removeIf(f -> f.userId == me.id && f.type == t && f.targetId == id);
        }
    }

    // ---- saves

    void save(User me, long collectionId, long productId) {
        Product p = product(productId);
        Collection c = collection(collectionId);
        if (c.userId != me.id || c.discount) throw fail(403, "collectionId", "Not your collection");
        boolean wasSaved = savedIn(me, productId) != null;
        c.products.remove(productId);
        c.products.put(productId, nextId());
        if (!wasSaved) {
            for (long f : followers(USER, me.id)) {
                event(f, 28, "usersIds", ids(me), "nicknames", names(me), "productId", p.id, "productName", p.title,
                        "imgUrls", Arrays.asList(p.imageUrl), "avatarUrl", me.avatarUrl);
            }
        }
    }

    void unsave(User me, long collectionId, long productId) {
        product(productId);
        for (Collection c : collectionsOf(me.id)) {
            if (collectionId == 0 || c.id == collectionId) c.products.remove(productId);
        }
    }

    // ---- cart and orders

    Order order(User me, long id) {
        Order o = orders.get((int) id);
        if (o == null || o.userId != me.id) throw fail(404, "id", "No such order");
        return o;
    }

    public List<Order> ordersOf(User me) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId == me.id) list.add(0, o);
        }
        return list;
    }

    Clone checkVariant(Product p, String color, String size) {
        if (p.clones.isEmpty()) return null;
        for (Clone c : p.clones) {
            if (c.color.equals(color) && c.size.equals(size)) {
                if (!c.isAvailable) break;
                return c;
            }
        }
        throw fail(400, "size", "This colour and size is not available");
    }

    void addToCart(User me, Product p, int quantity, String color, String size) {
        if (!company(p.companyId).cartEnabled) throw fail(400, "product", "This shop sells on its own site");
        if (!p.isAvailable) throw fail(400, "product", "The product is sold out");
        if (quantity < 1) throw fail(400, "quantity", "Quantity must be at least 1");
        Clone clone = checkVariant(p, color, size);
        Order order = null;
        for (Order o : orders.values()) {
            if (o.userId == me.id && o.status == 0 && o.companyId == p.companyId) order = o;
        }
        if (order == null) {
            order = new Order();
            order.id = (int) nextId();
            order.userId = me.id;
            order.companyId = p.companyId;
            order.code = "ZM-" + (10000 + order.id);
            orders.put(order.id, order);
        }
        order.modifyDate = System.currentTimeMillis();
        for (Item i : order.rows) {
            if (i.productId == p.id && (clone == null || (clone.color.equals(i.color) && clone.size.equals(i.size)))) {
                i.quantity += quantity;
                return;
            }
        }
        Item item = new Item();
        item.id = (int) nextId();
        item.productId = p.id;
        item.quantity = quantity;
        item.price = p.effectivePrice();
        item.color = clone == null ? null : clone.color;
        item.size = clone == null ? null : clone.size;
        order.rows.add(item);
    }

    /** The pending order holding the item. */
    Order orderOfItem(User me, long itemId) {
        for (Order o : orders.values()) {
            if (o.userId != me.id || o.status != 0) continue;
            for (Item i : o.rows) {
                if (i.id == itemId) return o;
            }
        }
        throw fail(404, "id", "No such item in your cart");
    }

    void updateItem(User me, long itemId, int quantity, String color, String size) {
        Order o = orderOfItem(me, itemId);
        for (Item i : o.rows) {
            if (i.id != itemId) continue;
            if (quantity < 1) throw fail(400, "quantity", "Quantity must be at least 1");
            Clone clone = checkVariant(product(i.productId), color, size);
            i.quantity = quantity;
            i.color = clone == null ? null : clone.color;
            i.size = clone == null ? null : clone.size;
        }
        o.modifyDate = System.currentTimeMillis();
    }

    void deleteItem(User me, long itemId) {
        Order o = orderOfItem(me, itemId);
        o.rows.removeIf(i -> i.id == itemId);
    }

    Address address(User me, long id) {
        Address a = addresses.get((int) id);
        if (a == null || a.userId != me.id) throw fail(404, "id", "No such address");
        return a;
    }

    public List<Address> addressesOf(User me) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.userId == me.id) list.add(a);
        }
        return list;
    }

    Address saveAddress(User me, Address a) {
        if (a.street == null || a.street.trim().isEmpty()) throw fail(400, "street", "Enter the street");
        if (a.firstName == null || a.firstName.trim().isEmpty()) throw fail(400, "firstName", "Enter the name");
        if (a.phone == null || a.phone.trim().isEmpty()) throw fail(400, "phone", "Enter the phone");
        Region r = regions.get(a.regionId);
        if (r == null) throw fail(400, "regionId", "Choose a city");
        a.regionName = r.title;
        a.userId = me.id;
        if (a.name == null || a.name.isEmpty()) a.name = a.street + " " + a.house + (a.flat == null ? "" : ", " + a.flat);
        List<Address> mine = addressesOf(me);
        mine.remove(addresses.get(a.id));
        if (mine.isEmpty()) a.isPrimary = true;
        if (a.isPrimary) for (Address other : mine) other.isPrimary = false;
        addresses.put(a.id, a);
        return a;
    }

    /** A shop's delivery ways to the address; variant -1 alone when the address is not usable. */
    List<int[]> deliveryVariants(User me, Order o, long addressId) {
        Address a = addresses.get((int) addressId);
        List<int[]> list = new ArrayList<>();
        if (a == null || a.userId != me.id) {
            list.add(new int[]{-1, 0, 0, 0});
            return list;
        }
        int sum = 0;
        for (Item i : o.rows) sum += i.price * i.quantity;
        for (int[] d : DELIVERY) {
            list.add(new int[]{d[0], sum >= 10000 ? 0 : d[1], d[2], d[3]});
        }
        return list;
    }

    List<Item> confirm(User me, long orderId, JsonNode body) {
        Order o = order(me, orderId);
        if (o.status != 0) throw fail(400, "orderId", "The order is already placed");
        if (o.rows.isEmpty()) throw fail(400, "orderId", "The order is empty");
        int variantId = body.path("deliveryVariantId").asInt();
        int addressId = body.path("addressId").asInt();
        int[] variant = null;
        for (int[] v : deliveryVariants(me, o, addressId)) {
            if (v[0] == variantId && v[0] != -1) variant = v;
        }
        if (variant == null) throw fail(400, "deliveryVariantId", "Choose a delivery way");
        long now = System.currentTimeMillis();
        o.addressId = addressId;
        o.deliveryVariantId = variantId;
        o.deliveryPrice = variant[1];
        o.paymentMethod = body.path("paymentMethod").asInt();
        o.comment = body.path("comment").asText();
        o.status = 1;
        o.modifyDate = now;
        o.minDeliveryDate = now + variant[2] * DAY;
        o.maxDeliveryDate = now + variant[3] * DAY;
        return o.rows;
    }

    // ---- event log

    /** Logs an EventLog for the owner; kv are its fields as key, value pairs. */
    public void event(long ownerId, int type, Object... kv) {
        Map<String, Object> ev = new LinkedHashMap<>();
        ev.put("id", nextId());
        ev.put("type", type);
        ev.put("modifyDate", System.currentTimeMillis());
        ev.put("usersIds", new ArrayList<Long>());
        ev.put("nicknames", new ArrayList<String>());
        ev.put("imgUrls", new ArrayList<String>());
        for (int i = 0; i < kv.length; i += 2) ev.put((String) kv[i], kv[i + 1]);
        events.add(new AbstractMap.SimpleEntry<>(ownerId, ev));
    }

    static List<Long> ids(User... us) {
        List<Long> list = new ArrayList<>();
        for (User u : us) list.add(u.id);
        return list;
    }

    static List<String> names(User... us) {
        List<String> list = new ArrayList<>();
        for (User u : us) list.add(u.nickname);
        return list;
    }

    public List<Map<String, Object>> eventsOf(User me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : events) {
            if (e.getKey() == me.id) list.add(0, e.getValue());
        }
        return list;
    }

    private void followEvents(User me, int type, long id) {
        List<Long> myFollowers = followers(USER, me.id);
        if (type == USER) {
            User target = users.get(id);
            event(me.id, 33, "usersIds", ids(target), "nicknames", names(target), "avatarUrl", target.avatarUrl);
            event(target.id, 12, "usersIds", ids(me), "nicknames", names(me), "followerId", me.id, "avatarUrl", me.avatarUrl);
            for (long f : myFollowers) {
                if (f != target.id) {
                    event(f, 32, "usersIds", ids(me, target), "nicknames", names(me, target), "avatarUrl", me.avatarUrl);
                }
            }
        } else if (type == SHOP) {
            Company c = companies.get((int) id);
            event(me.id, 27, "companyId", c.id, "companyName", c.name, "avatarUrl", c.urlCard);
            for (long f : myFollowers) {
                event(f, 29, "usersIds", ids(me), "nicknames", names(me), "companyId", c.id, "companyName", c.name,
                        "avatarUrl", me.avatarUrl);
            }
        } else if (type == COLLECTION) {
            Collection c = collections.get(id);
            if (c.userId == 0) {
                Company shop = companies.get(c.companyId);
                event(me.id, 26, "collectionId", c.id, "collectionName", c.title, "companyId", shop.id,
                        "companyName", shop.name, "avatarUrl", shop.urlCard);
                for (long f : myFollowers) {
                    event(f, 30, "usersIds", ids(me), "nicknames", names(me), "collectionId", c.id,
                            "collectionName", c.title, "companyName", shop.name, "avatarUrl", me.avatarUrl);
                }
            } else {
                User owner = users.get(c.userId);
                event(me.id, 25, "usersIds", ids(owner), "nicknames", names(owner), "collectionId", c.id,
                        "collectionName", c.title, "avatarUrl", owner.avatarUrl);
                if (owner != me) {
                    event(owner.id, 24, "usersIds", ids(me), "nicknames", names(me), "collectionId", c.id,
                            "collectionName", c.title, "avatarUrl", me.avatarUrl);
                }
                for (long f : myFollowers) {
                    event(f, 31, "usersIds", ids(me, owner), "nicknames", names(me, owner), "collectionId", c.id,
                            "collectionName", c.title, "avatarUrl", me.avatarUrl);
                }
            }
        }
    }

    /** A new user's first activity: the newest shops and today's most popular products. */
    private void welcome(User u) {
        List<Company> newest = new ArrayList<>(companies.values());
        newest.sort((a, b) -> Long.compare(b.created, a.created));
        List<String> images = new ArrayList<>();
        for (Company c : newest) {
            for (Product p : productsOfCompany(c.id)) images.add(p.imageUrl);
        }
        event(u.id, 22, "imgUrls", images);
        event(u.id, 20);
    }

    // ---- seed

    private void seed() {
        long now = System.currentTimeMillis();
        company(1, "Urban Style", "Street and casual clothes for every day", 3, true, true, now - 300 * DAY);
        company(2, "Shoe Box", "Sneakers, boots and shoes for the whole family", 3, true, true, now - 200 * DAY);
        company(3, "Leather & Co", "Bags and belts made of leather, sold in its own web shop", 2, false, false, now - 3 * DAY);

        service(1, 0, 2, "Women");
        service(11, 1, 2, "Dresses");
        service(12, 1, 2, "Blouses");
        service(2, 0, 1, "Men");
        service(21, 2, 1, "Shirts");
        service(22, 2, 1, "Jeans");
        service(3, 0, 3, "Shoes");
        service(31, 3, 3, "Sneakers");
        service(32, 3, 3, "Boots");
        service(4, 0, 3, "Accessories");
        service(41, 4, 2, "Bags");
        service(42, 4, 1, "Belts");

        product(1, 1, 11, 2, "Floral summer dress", 3490, "-30%", 2443, "Urban Line", "red,blue", "S,M,L", "blue/L");
        product(2, 1, 12, 2, "Silk blouse", 2990, null, 0, "Urban Line", "white", "S,M", null);
        product(3, 1, 21, 1, "Oxford shirt", 2590, null, 0, "Urban Line", "white,blue", "M,L,XL", "white/XL");
        product(4, 1, 22, 1, "Slim jeans", 3990, "-20%", 3192, "Denim Lab", "blue", "30,32,34", null);
        product(5, 2, 31, 3, "Running sneakers", 5990, null, 0, "Stride", "black,white", "40,41,42,43", "white/40");
        product(6, 2, 31, 3, "Canvas sneakers", 2490, "-50%", 1245, "Stride", null, null, null);
        product(7, 2, 32, 3, "Chelsea boots", 8990, null, 0, "Stride", "brown", "41,42", null);
        product(8, 3, 41, 2, "Leather tote bag", 12990, null, 0, "Hide", null, null, null);
        product(9, 3, 42, 1, "Classic belt", 1990, "-10%", 1791, "Hide", null, null, null);
        product(10, 1, 11, 2, "Linen dress", 4290, null, 0, "Urban Line", "beige", "S,M", null);

        User anna = register("anna@example.com", md5("secret1"), "Anna", 2, 0);
        anna.avatarUrl = image("s_anna.png");
        User ivan = register("ivan@example.com", md5("secret2"), "Ivan", 1, 0);
        ivan.avatarUrl = image("s_ivan.png");

        shopCollection(1, 1, "Summer looks", true, 1, 2, 10);
        shopCollection(2, 2, "Best sneakers", true, 5, 6, 7);
        shopCollection(3, 3, "Leather classics", false, 8, 9);
        shopCollection(4, 1, "Men's basics", false, 3, 4);

        tag(1, "Dresses", 0, 11);
        tag(2, "Sneakers", 0, 31);
        tag(3, "Summer looks", 1, 1);
        banner(1, 1, "Urban Style: the new season", 1);
        banner(2, 2, "Running sneakers", 5);
        banner(3, 0, "Best sneakers", 2);
        story(1, 1, "Summer in the city", "Light dresses and shirts for hot days.", 1, 2, 10);
        story(2, 2, "Sneaker season", "What to wear on your feet this spring.", 5, 6, 7);

        String[] cities = {"Moscow", "Saint Petersburg", "Kazan", "Yekaterinburg", "Novosibirsk"};
        for (int i = 0; i < cities.length; i++) {
            Region r = new Region();
            r.id = i + 1;
            r.title = cities[i];
            regions.put(r.id, r);
        }

        Collection favourites = userCollection(anna, "My favourites");
        save(anna, favourites.id, 1);
        save(anna, favourites.id, 5);
        Collection sneakers = userCollection(ivan, "Sneakers I like");
        save(ivan, sneakers.id, 5);
        save(ivan, sneakers.id, 7);
        follow(anna, SHOP, 1, true);
        follow(ivan, USER, anna.id, true);
        follow(ivan, SHOP, 2, true);
    }

    private void company(int id, String name, String description, int gender, boolean recommended, boolean cart, long created) {
        Company c = new Company();
        c.id = id;
        c.name = name;
        c.description = description;
        c.gender = gender;
        c.recommended = recommended;
        c.cartEnabled = cart;
        c.created = created;
        c.urlCard = image("s_shop" + id + ".png");
        c.coverUrl = image("m_cover" + id + ".png");
        c.deliveryPageUrl = "https://www.shop.example/shops/" + id + "/delivery";
        c.returnPageUrl = "https://www.shop.example/shops/" + id + "/returns";
        companies.put(id, c);
    }

    private void service(long id, long parentId, int gender, String title) {
        Service s = new Service();
        s.id = id;
        s.parentId = parentId;
        s.gender = gender;
        s.title = title;
        s.iconImgUrl = image("s_category" + id + ".png");
        services.put(id, s);
    }

    /** colors and sizes give one clone each; soldOut names the "color/size" clone not available. */
    private void product(long id, int companyId, long serviceId, int gender, String title, int price,
                         String salePercent, int salePrice, String vendor, String colors, String sizes, String soldOut) {
        Product p = new Product();
        p.id = id;
        p.companyId = companyId;
        p.serviceId = serviceId;
        p.gender = gender;
        p.title = title;
        p.description = title + " by " + vendor + ".";
        p.price = price;
        p.salePercent = salePercent;
        p.salePrice = salePrice;
        p.vendor = vendor;
        p.imageUrl = image("m_product" + id + ".png");
        p.productUrl = "https://www.shop.example/goods/" + id;
        p.created = id;
        if (colors != null) {
            for (String color : colors.split(",")) {
                for (String size : sizes.split(",")) {
                    p.clones.add(new Clone(color, size, !(color + "/" + size).equals(soldOut)));
                }
            }
        }
        products.put(id, p);
    }

    private void shopCollection(long id, int companyId, String title, boolean editorial, long... productIds) {
        Collection c = new Collection();
        c.id = id;
        c.companyId = companyId;
        c.title = title;
        c.editorial = editorial;
        for (long pid : productIds) c.products.put(pid, nextId());
        collections.put(id, c);
    }

    Collection userCollection(User u, String title) {
        if (title == null || title.trim().isEmpty()) throw fail(400, "title", "Enter a name for the collection");
        Collection c = new Collection();
        c.id = nextId();
        c.userId = u.id;
        c.title = title.trim();
        collections.put(c.id, c);
        return c;
    }

    private void tag(int id, String title, int type, int contextId) {
        Tag t = new Tag();
        t.id = id;
        t.title = title;
        t.type = type;
        t.contextId = contextId;
        t.iconUrl = image("s_tag" + id + ".png");
        tags.add(t);
    }

    private void banner(int id, int type, String title, int contextId) {
        Banner b = new Banner();
        b.id = id;
        b.type = type;
        b.title = title;
        b.contextId = contextId;
        b.imageUrl = image("m_banner" + id + ".png");
        banners.add(b);
    }

    private void story(int id, int companyId, String title, String body, long... productIds) {
        Story s = new Story();
        s.id = id;
        s.companyId = companyId;
        s.title = title;
        s.body = body;
        s.imgUrl = image("m_story" + id + ".png");
        for (long pid : productIds) s.productIds.add(pid);
        stories.put(id, s);
    }
}
