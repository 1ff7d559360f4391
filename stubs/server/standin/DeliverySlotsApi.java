package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the local-delivery time slot service at /delivery-slots?url=SHOP&date=yyyy-MM-dd:
 * the shop's slots for that weekday from stubs/data/delivery_slots.json, none on its closed dates.
 */
class DeliverySlotsApi {

    private final Path data;

    DeliverySlotsApi(Path data) {
        this.data = data;
    }

    void handle(HttpExchange exchange) throws Exception {
        Map<String, String> query = StandInServer.query(exchange);
        JSONObject shop = new JSONObject(StandInServer.read(data.resolve("delivery_slots.json"))).getJSONObject("shops").optJSONObject(query.get("url"));
        if (shop == null) {
            StandInServer.send(exchange, 404, "");
            return;
        }
        LocalDate date;
        try {
            date = LocalDate.parse(query.get("date"));
        } catch (Exception notADate) {
            StandInServer.send(exchange, 400, "");
            return;
        }
        JSONArray slots = shop.getJSONObject("weekdays").optJSONArray(date.getDayOfWeek().name());
        if (slots == null || StandInServer.list(shop.getJSONArray("closed")).contains(date.toString())) {
            slots = new JSONArray();
        }
        StandInServer.send(exchange, 200, slots.toString());
    }
}
