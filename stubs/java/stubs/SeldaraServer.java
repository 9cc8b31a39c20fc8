// Stand-in for the Seldara ad server (an ad service): session, the video ad list (cache) from
// stubs/data/seldara.json with its videos (small placeholder files) served here, the campaign
// status check, the offer wall page, and the play, complete and click reports, which it records.
// The wall's links are seldara://close and seldara://<URI-escaped Base64 of a JSON action>: a
// redirect with a URL, a redirect with an appId, and a reward whose hash it computes from the
// salt of the request.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeldaraServer {
    static final int PORT = 8766;
    /** The reports received, as "videoplay 7001", "videocomplete 7001", "click 7001", "track word-quest". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    private final JSONObject data;

    private SeldaraServer(JSONObject data) {
        this.data = data;
    }

    static void start() throws Exception {
        SeldaraServer server = new SeldaraServer(StandIn.readJson("seldara.json"));
        StandIn.serve(PORT, server::handle);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandIn.fields(exchange.getRequestURI().getRawQuery());
        String origin = StandIn.origin(exchange);
        switch (path) {
            case "/session":
                break;
            case "/cache":
                StandIn.replyJson(exchange, 200, new JSONObject().put("data", ads(origin, "true".equals(query.get("rewarded")))));
                return;
            case "/statuscheck":
                StandIn.replyJson(exchange, 200, new JSONObject().put("data", active(query.get("ids"))));
                return;
            case "/wall":
                StandIn.reply(exchange, 200, "text/html", wall(origin, query.get("salt")).getBytes(StandardCharsets.UTF_8));
                return;
            case "/videoplay":
            case "/videocomplete":
            case "/click":
                reports.add(path.substring(1) + " " + query.get("cid"));
                break;
            case "/track":
                reports.add("track " + query.get("offer"));
                break;
            default:
                if (path.startsWith("/videos/")) {
                    StandIn.replyFile(exchange, "seldara" + path, "video/mp4");
                } else {
                    StandIn.reply(exchange, 404, "text/plain", new byte[0]);
                }
                return;
        }
        StandIn.reply(exchange, 200, "text/plain", new byte[0]);
    }

    /** The ads, their video URLs on this server; without rewarded ads asked for, no rewarded video. */
    private JSONArray ads(String origin, boolean rewarded) throws Exception {
        JSONArray ads = new JSONArray();
        JSONArray given = data.getJSONArray("ads");
        for (int i = 0; i < given.length(); i++) {
            JSONObject ad = given.getJSONObject(i);
            JSONObject item = new JSONObject().put("campaignId", ad.getLong("campaignId")).put("closeDelay", ad.getInt("closeDelay"))
                    .put("appId", ad.optString("appId", null)).put("url", ad.optString("url", null));
            for (String video : new String[] {"video", "rewardedVideo", "previewVideo"}) {
                if (ad.has(video) && (rewarded || !video.equals("rewardedVideo"))) {
                    item.put(video + "Url", origin + "/videos/" + ad.getString(video));
                }
            }
            ads.put(item);
        }
        return ads;
    }

    /** True when every campaign named (comma-separated ids) is known and active. */
    private boolean active(String ids) throws Exception {
        JSONArray ads = data.getJSONArray("ads");
        for (String id : ids.split(",")) {
            boolean found = false;
            for (int i = 0; i < ads.length(); i++) {
                found |= ads.getJSONObject(i).getString("campaignId").equals(id.trim()) && ads.getJSONObject(i).getBoolean("active");
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private String wall(String origin, String salt) throws Exception {
        JSONObject wall = data.getJSONObject("wall");
        StringBuilder page = new StringBuilder("<html><body><h1>Offers</h1>\n");
        JSONArray redirects = wall.getJSONArray("redirects");
        for (int i = 0; i < redirects.length(); i++) {
            JSONObject redirect = redirects.getJSONObject(i);
            JSONObject action = new JSONObject().put("action", "redirect").put("url", origin + redirect.getString("path"));
            if (redirect.has("appId")) {
                action.put("appId", redirect.getString("appId"));
            }
            page.append(link(action, redirect.getString("title")));
        }
        JSONObject reward = wall.getJSONObject("reward");
        long time = System.currentTimeMillis() / 1000;
        String message = reward.getString("id") + time + reward.getInt("amount") + salt;
        page.append(link(new JSONObject().put("action", "reward").put("id", reward.getString("id")).put("time", time)
                .put("amount", reward.getInt("amount")).put("hash", ByteString.encodeUtf8(message).sha256().hex()), reward.getString("title")));
        return page.append("<p><a href=\"seldara://close\">Close</a></p>\n</body></html>\n").toString();
    }

    private static String link(JSONObject action, String title) throws Exception {
        String encoded = Base64.getEncoder().encodeToString(action.toString().getBytes(StandardCharsets.UTF_8));
        return "<p><a href=\"seldara://" + URLEncoder.encode(encoded, "UTF-8") + "\">" + title + "</a></p>\n";
    }
}
