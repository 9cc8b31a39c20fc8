// Stand-in for the Torbetia offer-wall server (an ad service): POST ajax-get-wall with the JSON
// body {hash, sub_id, platform, version} answers the wall of that api key (hash) from
// stubs/data/torbetia.json page by page, the last page without next_page_url. A blank hash is
// refused with 401, an unknown one with 403. It also serves the offer logos under img/offers/.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

class TorbetiaServer {
    static final int PORT = 8767;
    private static final int PAGE_SIZE = 5;

    private final JSONObject walls;

    private TorbetiaServer(JSONObject walls) {
        this.walls = walls;
    }

    static void start() throws Exception {
        TorbetiaServer server = new TorbetiaServer(StandIn.readJson("torbetia.json"));
        StandIn.serve(PORT, server::handle);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/offers/")) {
            StandIn.replyFile(exchange, "torbetia" + path, "image/png");
            return;
        }
        if (!path.equals("/ajax-get-wall") || !exchange.getRequestMethod().equals("POST")) {
            StandIn.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String hash = new JSONObject(StandIn.body(exchange)).optString("hash").trim();
        if (hash.isEmpty() || !walls.has(hash)) {
            StandIn.reply(exchange, hash.isEmpty() ? 401 : 403, "text/plain", new byte[0]);
            return;
        }
        JSONObject wall = walls.getJSONObject(hash);
        JSONArray all = wall.getJSONArray("offers");
        String page = StandIn.fields(exchange.getRequestURI().getRawQuery()).get("page");
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, all.length()); i++) {
            data.put(all.get(i));
        }
        JSONObject offers = new JSONObject().put("data", data);
        if (from + PAGE_SIZE < all.length()) {
            offers.put("next_page_url", StandIn.origin(exchange) + "/ajax-get-wall?page=" + (from / PAGE_SIZE + 2));
        }
        StandIn.replyJson(exchange, 200, new JSONObject().put("currency", wall.getString("currency")).put("offers", offers));
    }
}
