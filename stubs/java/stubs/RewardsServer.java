// Stand-in for the app's rewards API server (its own backend, which can't be had): it answers the
// form posts of RedeemActivity and CompletedOffersActivity with real rules on users kept in
// memory. The gift cards and a new user's points and completed offers come from
// stubs/data/rewards.json. Users are known by the authKey header; the "bearer" header is not
// checked.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class RewardsServer {
    static final int PORT = 8765;

    private final JSONObject data;
    private final Map<String, User> users = new ConcurrentHashMap<>();

    private static class User {
        int points;
        String email;
    }

    private RewardsServer(JSONObject data) {
        this.data = data;
    }

    static void start() throws Exception {
        RewardsServer server = new RewardsServer(StandIn.readJson("rewards.json"));
        StandIn.serve(PORT, server::handle);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            StandIn.replyFile(exchange, "rewards" + path, "image/png");
            return;
        }
        JSONObject reply = new JSONObject();
        String key = exchange.getRequestHeaders().getFirst("authKey");
        User user;
        if (key == null || key.isEmpty()) {
            user = new User();
            user.points = data.getInt("startingPoints");
            key = UUID.randomUUID().toString();
            users.put(key, user);
            reply.put("authKey", key);
        } else {
            user = users.get(key);
        }
        if (user == null) {
            StandIn.replyJson(exchange, 200, error(reply, "Your session has expired. Please sign in again.").put("error_code", "404"));
            return;
        }
        Map<String, String> form = StandIn.fields(StandIn.body(exchange));
        synchronized (user) {
            switch (path) {
                case "/api/giftcards":
                    giftCards(reply, StandIn.origin(exchange));
                    break;
                case "/api/completedoffers":
                    reply.put("completedoffers", data.getJSONArray("completedOffers"));
                    break;
                case "/api/checkrequest":
                    if (card(form.get("idGiftCard")) == null) {
                        error(reply, "This gift card does not exist.");
                    } else {
                        reply.put("isUserVerified", user.email == null ? "0" : "1");
                    }
                    break;
                case "/api/request":
                    request(reply, user, form);
                    break;
                default:
                    StandIn.reply(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
        }
        if (!reply.has("is_error")) {
            reply.put("is_error", false);
        }
        StandIn.replyJson(exchange, 200, reply);
    }

    private static JSONObject error(JSONObject reply, String message) throws Exception {
        return reply.put("is_error", true).put("message", message);
    }

    private JSONObject card(String id) throws Exception {
        JSONArray cards = data.getJSONArray("giftCards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("idGiftCard").equals(id)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private void giftCards(JSONObject reply, String origin) throws Exception {
        JSONArray cards = new JSONArray();
        JSONArray given = data.getJSONArray("giftCards");
        for (int i = 0; i < given.length(); i++) {
            JSONObject card = new JSONObject(given.getJSONObject(i).toString());
            cards.put(card.put("giftCardImage", origin + "/img/" + card.getString("giftCardImage")));
        }
        reply.put("countryCode", data.getString("countryCode")).put("giftCards", cards);
    }

    /** A redeem: the card must exist and be active, the user must have the points (the amount
     * asked for PayPal, card "3"), and an unverified user must give an email, which verifies them. */
    private void request(JSONObject reply, User user, Map<String, String> form) throws Exception {
        JSONObject card = card(form.get("idGiftCard"));
        String email = form.get("emailAddress");
        int cost;
        if (card == null || !card.getString("isActive").equals("1")) {
            error(reply, "This gift card can't be redeemed.");
            return;
        }
        try {
            cost = Integer.parseInt(card.getString("idGiftCard").equals("3") ? form.get("amount") : card.getString("giftCardPoints"));
        } catch (NumberFormatException e) {
            cost = 0;
        }
        if (cost <= 0) {
            error(reply, "Please enter a valid amount.");
        } else if (cost > user.points) {
            error(reply, "Not enough points: you have " + user.points + ".");
        } else if (user.email == null && (email == null || email.trim().isEmpty())) {
            error(reply, "Please verify your email address first.");
        } else {
            if (user.email == null) {
                user.email = email.trim();
            }
            user.points -= cost;
            reply.put("message", "Your request for " + card.getString("giftCardName") + " (" + cost + " points) was received and will be sent to "
                    + user.email + ". " + user.points + " points left.");
        }
    }
}
