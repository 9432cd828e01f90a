/*
 * Stand-in for the app's backend server (not part of the app): the catalogue the app only reads
 * (products with rights and prices, membership identities, stores and their service ranges,
 * staff and their day schedules, dictionary, news, product videos), loaded from catalog.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Catalog {

    private final JsonObject data;

    Catalog() {
        try (InputStream in = Catalog.class.getResourceAsStream("catalog.json")) {
            if (in == null) throw new IllegalStateException("backend/catalog.json is not on the class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies of the list's objects, so an answer never changes the catalogue. */
    List<JsonObject> list(String key) {
        return copies(data.getAsJsonArray(key));
    }

    private static List<JsonObject> copies(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) array.forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
        return list;
    }

    /** A copy of the first object of the list whose [field] is [value]. */
    private JsonObject find(String key, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (Json.str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    List<JsonObject> products() {
        return list("products");
    }

    JsonObject product(int id) {
        return find("products", "id", String.valueOf(id));
    }

    String productName(int id) {
        JsonObject p = product(id);
        return p == null ? "" : Json.str(p, "productName");
    }

    List<JsonObject> identities() {
        return list("identities");
    }

    JsonObject identity(String teamType) {
        return find("identities", "teamType", teamType);
    }

    JsonObject dept(String deptId) {
        return find("depts", "deptId", deptId);
    }

    List<JsonObject> regions() {
        return list("regions");
    }

    JsonObject employee(String employeeId) {
        return employeeId.isEmpty() ? null : find("employees", "employeeId", employeeId);
    }

    JsonObject employeeOfType(String personalTypeCode) {
        return find("employees", "personalTypeCode", personalTypeCode);
    }

    /** The day's slots of a kind of staff: {startTime, endTime, capacity}; none for an unknown kind. */
    List<JsonObject> slots(String personalTypeCode) {
        return copies(data.getAsJsonObject("schedules").getAsJsonArray(personalTypeCode));
    }

    List<JsonObject> dict(String category) {
        return copies(data.getAsJsonObject("dict").getAsJsonArray(category));
    }

    List<JsonObject> news() {
        return list("news");
    }

    List<JsonObject> videos() {
        return list("videos");
    }

    /** The price factor of single products for a member of that team type (1 for none). */
    BigDecimal discount(String teamType) {
        JsonObject discounts = data.getAsJsonObject("discounts");
        return discounts.has(teamType) ? Json.money(discounts.get(teamType).getAsString()) : BigDecimal.ONE;
    }

    BigDecimal doorFee() {
        return Json.money(Json.str(data, "doorFee"));
    }

    String taskTypeName(String tasktypeCode) {
        return Json.str(data.getAsJsonObject("taskTypes"), tasktypeCode);
    }
}
