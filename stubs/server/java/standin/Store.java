/*
 * Builds every seed organisation through create, which recurses into any array whose key names a
 * collection in TYPES, so nested seed data becomes resources linked to their ancestors; all
 * resources sit in one insertion-ordered map keyed "org|type|id", and ids not given in the JSON
 * come from a counter starting at 900000 that uploaded drawing files also draw from. Collections
 * are not stored as lists: children and related find members by scanning every resource for a
 * relationship that points at the parent. list filters, sorts and slices these members, and render
 * and included then turn them into JSON:API documents.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the data of the outside planning web API: a JSON:API store of resources per
 * organisation, filled from seed.json and changed by the calls (create, change, delete). A
 * resource created under another one (a plan under a service type, an item under a plan) points
 * back to it and to its ancestors through relationships named after their types, and a collection
 * under a resource lists the resources of its type that point to that resource.
 */
final class Store {

    /** Collection name in a URL → resource type */
    static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] pairs = {"folders", "Folder", "service_types", "ServiceType", "plans", "Plan", "items", "Item",
                "item_notes", "ItemNote", "item_times", "ItemTime", "notes", "PlanNote", "plan_times", "PlanTime",
                "team_members", "PlanPerson", "plan_people", "PlanPerson", "needed_positions", "NeededPosition",
                "teams", "Team", "team_positions", "TeamPosition", "plan_note_categories", "PlanNoteCategory",
                "time_preference_options", "TimePreferenceOption", "series", "Series", "people", "Person",
                "schedules", "Schedule", "blockouts", "Blockout", "available_signups", "AvailableSignup",
                "text_settings", "TextSetting", "connected_people", "ConnectedPerson", "carriers", "Carrier",
                "messages", "Message", "emails", "Email", "addresses", "Address", "phone_numbers", "PhoneNumber",
                "tags", "Tag", "songs", "Song", "arrangements", "Arrangement", "keys", "Key",
                "song_schedules", "SongSchedule", "attachments", "Attachment", "all_attachments", "Attachment",
                "selected_attachments", "Attachment", "zooms", "Zoom", "drawings", "Drawing", "media", "Media"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The API's time format */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneOffset.UTC);
    private static final Pattern RELATIVE_DATE = Pattern.compile("\\$\\{(now|date|short)([+-]\\d+)}");

    /** One stored resource; relationships maps a name to its data (an object, an array or null) */
    static final class Res {
        final String org, type, id, path;
        final Res parent;
        final JsonObject attributes = new JsonObject();
        final JsonObject relationships = new JsonObject();

        Res(String org, String type, String id, String path, Res parent) {
            this.org = org;
            this.type = type;
            this.id = id;
            this.path = path;
            this.parent = parent;
        }

        String attr(String name) {
            JsonElement e = attributes.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("id", id);
            o.add("attributes", attributes.deepCopy());
            o.add("relationships", relationships.deepCopy());
            o.addProperty("organization", org);
            return o;
        }
    }

    /** What an answer depends on: the caller's organisation and person, and the host asked */
    static final class Ctx {
        final String org, base;
        final Res me;

        Ctx(String org, Res me, String base) {
            this.org = org;
            this.me = me;
            this.base = base;
        }
    }

    final Map<String, Res> resources = new LinkedHashMap<>();
    final Files files;
    private final Instant now = Instant.now().truncatedTo(ChronoUnit.HOURS);
    private long nextId = 900000;

    Store(JsonObject seed, Files files) {
        this.files = files;
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            create(org.getAsJsonObject().get("id").getAsString(), "Organization", org.getAsJsonObject(), null, "/services/v2");
        }
    }

    String newId() {
        return Long.toString(nextId++);
    }

    static String key(String org, String type, String id) {
        return org + "|" + type + "|" + id;
    }

    Res get(String org, String type, String id) {
        return resources.get(key(org, type, id));
    }

    /** A resource by type and id in any organisation */
    Res find(String type, String id) {
        for (Res r : resources.values()) {
            if (r.type.equals(type) && r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    List<Res> ofType(String org, String type) {
        List<Res> list = new ArrayList<>();
        for (Res r : resources.values()) {
            if (r.type.equals(type) && (org == null || r.org.equals(org))) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Stores a resource from its JSON:API form (seed or request body) with the relationships to
     * its ancestors, then the seed's nested collections, attachment file ("file") and drawing
     * ("project").
     */
    Res create(String org, String type, JsonObject json, Res parent, String collectionPath) {
        String id = json.has("id") ? json.get("id").getAsString() : newId();
        Res r = new Res(org, type, id, "Organization".equals(type) ? collectionPath : collectionPath + "/" + id, parent);
        if (json.has("attributes")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("attributes").entrySet()) {
                r.attributes.add(e.getKey(), resolve(e.getValue()));
            }
        }
        if (json.has("relationships")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("relationships").entrySet()) {
                r.relationships.add(e.getKey(), relationshipData(e.getValue()));
            }
        }
        for (Res a = parent; a != null; a = a.parent) {
            if (!r.relationships.has(snake(a.type))) {
                r.relationships.add(snake(a.type), ref(a));
            }
        }
        resources.put(key(org, type, id), r);
        if (json.has("file")) {
            files.attachmentFile(r, json.getAsJsonObject("file"));
        }
        if (json.has("project")) {
            String fileId = newId();
            byte[] data = Files.deflate(json.get("project").toString());
            files.put("/files/uploads/" + fileId, data, "application/zlib");
            r.attributes.addProperty("package_identifier", fileId);
            r.attributes.addProperty("package_hash", Files.md5(data));
        }
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (TYPES.containsKey(e.getKey()) && e.getValue().isJsonArray()) {
                for (JsonElement child : e.getValue().getAsJsonArray()) {
                    create(org, TYPES.get(e.getKey()), child.getAsJsonObject(),
                            "Organization".equals(type) ? null : r, r.path + "/" + e.getKey());
                }
            }
        }
        return r;
    }

    /** Removes a resource and everything created under it */
    void delete(Res r) {
        resources.remove(key(r.org, r.type, r.id));
        for (Res c : new ArrayList<>(resources.values())) {
            if (c.parent == r) {
                delete(c);
            }
        }
    }

    /** Merges a request's attributes and relationships into a resource */
    void update(Res r, JsonObject data) {
        if (data.has("attributes")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("attributes").entrySet()) {
                r.attributes.add(e.getKey(), e.getValue());
            }
        }
        if (data.has("relationships")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("relationships").entrySet()) {
                r.relationships.add(e.getKey(), relationshipData(e.getValue()));
            }
        }
        r.attributes.addProperty("updated_at", ISO.format(Instant.now()));
    }

    static String snake(String type) {
        return type.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }

    static JsonObject ref(Res r) {
        JsonObject o = new JsonObject();
        o.addProperty("type", r.type);
        o.addProperty("id", r.id);
        return o;
    }

    /** A relationship as stored: from {"data": …} or the seed's short "Type:id" / ["Type:id", …] */
    private static JsonElement relationshipData(JsonElement e) {
        if (e.isJsonObject() && e.getAsJsonObject().has("data")) {
            JsonElement d = e.getAsJsonObject().get("data");
            return d.isJsonObject() && d.getAsJsonObject().size() == 0 ? JsonNull.INSTANCE : d.deepCopy();
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(relationshipData(x));
            }
            return a;
        }
        if (e.isJsonPrimitive()) {
            String[] s = e.getAsString().split(":", 2);
            JsonObject o = new JsonObject();
            o.addProperty("type", s[0]);
            o.addProperty("id", s[1]);
            return o;
        }
        return JsonNull.INSTANCE;
    }

    /** Seed strings "${now±N}", "${date±N}" and "${short±N}" become times and dates N days from now */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                Instant t = now.plus(Integer.parseInt(m.group(2)), ChronoUnit.DAYS);
                DateTimeFormatter f = m.group(1).equals("now") ? ISO : m.group(1).equals("date") ? LONG_DATE : SHORT_DATE;
                return new JsonPrimitive(f.format(t));
            }
        }
        return e.deepCopy();
    }

    /** The resources a relationship names, in the same organisation */
    List<Res> targets(Res r, String name) {
        List<Res> list = new ArrayList<>();
        JsonElement d = r.relationships.get(name);
        if (d != null) {
            for (JsonElement x : d.isJsonArray() ? d.getAsJsonArray() : singleton(d)) {
                if (x.isJsonObject()) {
                    Res t = get(r.org, x.getAsJsonObject().get("type").getAsString(), x.getAsJsonObject().get("id").getAsString());
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    private static JsonArray singleton(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /**
     * Whether r points to target: through the relationship named after the target's type when r
     * has one (an item's "plan", a plan person's "person"), else through any relationship (an
     * attachment's "attachable").
     */
    boolean pointsTo(Res r, Res target) {
        String name = snake(target.type);
        if (r.relationships.has(name)) {
            return targets(r, name).contains(target);
        }
        for (String n : r.relationships.keySet()) {
            if (targets(r, n).contains(target)) {
                return true;
            }
        }
        return false;
    }

    /** The members of a collection under parent (null: the organisation's top level) */
    List<Res> children(Ctx c, Res parent, String collection) {
        String type = TYPES.get(collection);
        List<Res> list = new ArrayList<>();
        if ("Plan".equals(parent == null ? null : parent.type)
                && ("all_attachments".equals(collection) || "selected_attachments".equals(collection))) {
            Set<Res> owners = new LinkedHashSet<>();
            Set<Res> selected = new LinkedHashSet<>();
            owners.add(parent);
            owners.addAll(targets(parent, "service_type"));
            for (Res item : children(c, parent, "items")) {
                owners.add(item);
                for (String n : new String[]{"song", "arrangement", "key", "media"}) {
                    owners.addAll(targets(item, n));
                }
                selected.addAll(targets(item, "selected_attachment"));
            }
            for (Res a : ofType(c.org, type)) {
                if ("all_attachments".equals(collection) ? owners.stream().anyMatch(o -> pointsTo(a, o)) : selected.contains(a)) {
                    list.add(a);
                }
            }
            return list;
        }
        for (Res r : ofType(c.org, type)) {
            // a person's page zooms are only theirs
            boolean mine = !"Zoom".equals(type) || c.me == null || targets(r, "person").isEmpty()
                    || targets(r, "person").contains(c.me);
            if (mine && (parent == null || pointsTo(r, parent))) {
                list.add(r);
            }
        }
        return list;
    }

    /** The resources an include name brings for r: its relationship, or the collection of that name under it */
    List<Res> related(Ctx c, Res r, String name) {
        if (r.relationships.has(name)) {
            return targets(r, name);
        }
        return TYPES.containsKey(name) ? children(c, r, name) : new ArrayList<>();
    }

    JsonObject render(Ctx c, Res r, Set<String> include) {
        JsonObject o = new JsonObject();
        o.addProperty("type", r.type);
        o.addProperty("id", r.id);
        JsonObject attributes = r.attributes.deepCopy();
        for (Map.Entry<String, JsonElement> e : r.attributes.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/files/")) {
                attributes.addProperty(e.getKey(), c.base + e.getValue().getAsString());
            }
        }
        if (c.me != null && ("ServiceType".equals(r.type) || "Folder".equals(r.type) || "Plan".equals(r.type))) {
            // what the caller may do there
            attributes.add("permissions", c.me.attributes.get("permissions"));
        }
        o.add("attributes", attributes);
        JsonObject relationships = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.relationships.entrySet()) {
            relationships.add(e.getKey(), data(e.getValue().deepCopy()));
        }
        List<String> derived = new ArrayList<>(include);
        if ("Attachment".equals(r.type)) {
            derived.add("selected_items");
        }
        for (String name : derived) {
            if (!r.relationships.has(name)) {
                JsonArray refs = new JsonArray();
                if ("selected_items".equals(name)) {
                    for (Res item : ofType(r.org, "Item")) {
                        if (targets(item, "selected_attachment").contains(r)) {
                            refs.add(ref(item));
                        }
                    }
                } else if (TYPES.containsKey(name)) {
                    for (Res x : children(c, r, name)) {
                        refs.add(ref(x));
                    }
                } else {
                    continue;
                }
                relationships.add(name, data(refs));
            }
        }
        o.add("relationships", relationships);
        JsonObject links = new JsonObject();
        links.addProperty("self", c.base + r.path);
        if ("Person".equals(r.type)) {
            links.addProperty("tags", c.base + "/people/v2/people/" + r.id + "/tags");
        }
        o.add("links", links);
        return o;
    }

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    JsonArray included(Ctx c, List<Res> rs, Set<String> include) {
        Set<Res> seen = new LinkedHashSet<>();
        for (Res r : rs) {
            for (String name : include) {
                seen.addAll(related(c, r, name));
            }
        }
        JsonArray a = new JsonArray();
        for (Res r : seen) {
            a.add(render(c, r, new LinkedHashSet<>()));
        }
        return a;
    }

    JsonObject document(Ctx c, Res r, Set<String> include) {
        JsonObject doc = new JsonObject();
        doc.add("data", render(c, r, include));
        List<Res> one = new ArrayList<>();
        one.add(r);
        doc.add("included", included(c, one, include));
        JsonObject meta = new JsonObject();
        if (r.parent != null) {
            meta.add("parent", ref(r.parent));
        }
        doc.add("meta", meta);
        return doc;
    }

    /**
     * A page of a list: where[attribute]=value (strings match a part, ignoring case),
     * filter=future|past|no_dates (plans by their last time, other types by ends_at or sort_date),
     * order=[-]attribute (else by sequence, then id), per_page (25, at most 100), offset,
     * include=… and a links.next naming the following page, absent on the last one.
     */
    JsonObject list(Ctx c, List<Res> all, Map<String, List<String>> query, String self, Res parent) {
        List<Res> rs = new ArrayList<>();
        for (Res r : all) {
            if (matches(r, query)) {
                rs.add(r);
            }
        }
        String order = first(query, "order");
        Comparator<Res> byId = Comparator.comparingLong(r -> r.id.matches("\\d+") ? Long.parseLong(r.id) : Long.MAX_VALUE);
        Comparator<Res> cmp = order == null ? Comparator.comparing((Res r) -> value(r, "sequence"), Store::compareValues).thenComparing(byId)
                : Comparator.comparing((Res r) -> value(r, order.replaceFirst("^-", "")), Store::compareValues).thenComparing(byId);
        rs.sort(order != null && order.startsWith("-") ? cmp.reversed() : cmp);
        int perPage = Math.min(100, first(query, "per_page") == null ? 25 : Integer.parseInt(first(query, "per_page")));
        int offset = first(query, "offset") == null ? 0 : Integer.parseInt(first(query, "offset"));
        List<Res> page = rs.subList(Math.min(offset, rs.size()), Math.min(offset + perPage, rs.size()));
        Set<String> include = includes(query);
        JsonObject doc = new JsonObject();
        JsonObject links = new JsonObject();
        links.addProperty("self", self);
        JsonObject meta = new JsonObject();
        if (offset + perPage < rs.size()) {
            String next = self.matches(".*[?&]offset=\\d+.*") ? self.replaceFirst("([?&])offset=\\d+", "$1offset=" + (offset + perPage))
                    : self + (self.contains("?") ? "&" : "?") + "offset=" + (offset + perPage);
            links.addProperty("next", next);
            JsonObject n = new JsonObject();
            n.addProperty("offset", offset + perPage);
            meta.add("next", n);
        }
        doc.add("links", links);
        JsonArray data = new JsonArray();
        for (Res r : page) {
            data.add(render(c, r, include));
        }
        doc.add("data", data);
        doc.add("included", included(c, page, include));
        meta.addProperty("total_count", rs.size());
        meta.addProperty("count", page.size());
        meta.add("parent", parent != null ? ref(parent) : ref(get(c.org, "Organization", c.org)));
        doc.add("meta", meta);
        return doc;
    }

    static Set<String> includes(Map<String, List<String>> query) {
        Set<String> include = new LinkedHashSet<>();
        String s = first(query, "include");
        if (s != null) {
            for (String name : s.split(",")) {
                if (!name.trim().isEmpty()) {
                    include.add(name.trim());
                }
            }
        }
        return include;
    }

    static String first(Map<String, List<String>> query, String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private boolean matches(Res r, Map<String, List<String>> query) {
        for (Map.Entry<String, List<String>> q : query.entrySet()) {
            String name = q.getKey();
            if (name.startsWith("where[") && name.endsWith("]")) {
                String attribute = name.substring(6, name.length() - 1);
                String want = q.getValue().get(0);
                JsonElement have = r.attributes.get(attribute);
                if (have != null && !have.isJsonNull()) {
                    String s = have.isJsonPrimitive() ? have.getAsString() : have.toString();
                    boolean ok = have.isJsonPrimitive() && have.getAsJsonPrimitive().isString()
                            ? s.toLowerCase(Locale.US).contains(want.toLowerCase(Locale.US)) : s.equalsIgnoreCase(want);
                    if (!ok) {
                        return false;
                    }
                } else if (attribute.endsWith("_id") && r.relationships.has(attribute.substring(0, attribute.length() - 3))) {
                    if (targets(r, attribute.substring(0, attribute.length() - 3)).stream().noneMatch(t -> t.id.equals(want))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        String filter = first(query, "filter");
        if (filter != null) {
            String date = r.attr("Plan".equals(r.type) ? "last_time_at" : r.attributes.has("ends_at") ? "ends_at" : "sort_date");
            String today = ISO.format(Instant.now());
            for (String f : filter.split(",")) {
                if (("future".equals(f) && (date == null || date.compareTo(today) < 0))
                        || ("past".equals(f) && (date == null || date.compareTo(today) >= 0))
                        || ("no_dates".equals(f) && date != null)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonElement value(Res r, String attribute) {
        return r.attributes.get(attribute);
    }

    /** Numbers by value, strings by text; missing, null and non-plain values last */
    private static int compareValues(JsonElement a, JsonElement b) {
        boolean na = a == null || !a.isJsonPrimitive(), nb = b == null || !b.isJsonPrimitive();
        if (na || nb) {
            return na == nb ? 0 : na ? 1 : -1;
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
