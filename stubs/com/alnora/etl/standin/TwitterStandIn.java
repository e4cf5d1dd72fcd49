/*
 * Stand-in for Twitter's REST API v1.1 search, reached by twitter4j when the job's JVM is given
 * -Dtwitter4j.restBaseURL=http://127.0.0.1:<port>/1.1/ (JOB_TWITTER_VM_ARGS; JOB_DEFAULT_VM_ARGS
 * for the twitterSimulate child). It keeps the tweets posted to statuses/update.json (the poster's
 * screen name is the OAuth token's part before "-") and answers search/tweets.json over them: every
 * word of q contained ("-word" excluded), lang, since/until dates, geocode radius, count and
 * max_id paging, newest first, with the rate-limit headers and application/rate_limit_status.json.
 * Run: java -cp ... com.alnora.etl.standin.TwitterStandIn <port>
 */
package com.alnora.etl.standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public class TwitterStandIn extends StandInServer {
	private static final int LIMIT = 180;
	private final List<JsonObject> tweets = new CopyOnWriteArrayList<JsonObject>();
	private final List<Date> dates = new CopyOnWriteArrayList<Date>();
	private final AtomicLong nextId = new AtomicLong(1000);
	private final AtomicInteger searches = new AtomicInteger();
	private final long windowReset = System.currentTimeMillis() / 1000 + 900;

	public static void main(String[] args) throws Exception {
		TwitterStandIn standIn = new TwitterStandIn();
		standIn.start(Integer.parseInt(args[0]));
		System.out.println("Twitter stand-in on " + standIn.getURL() + "/1.1/");
	}

	private static SimpleDateFormat twitterDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	@Override
	protected void handle(HttpExchange exchange, byte[] body) throws Exception {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the presence of an OAuth header with a consumer key is checked and no signature is
		// verified, unlike Twitter, which rejects badly signed requests.
		if (auth == null || !auth.startsWith("OAuth ") || auth.indexOf("oauth_consumer_key=") < 0) {
			send(exchange, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
			return;
		}
		String path = exchange.getRequestURI().getPath();
		LinkedHashMap<String, String> params = form(exchange.getRequestURI().getRawQuery());
		params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		if (path.endsWith("/statuses/update.json")) {
			java.util.regex.Matcher token = java.util.regex.Pattern.compile("oauth_token=\"([^\"-]*)").matcher(auth);
			send(exchange, 200, "application/json", post(params, token.find() ? java.net.URLDecoder.decode(token.group(1), StandardCharsets.UTF_8) : "user").toString());
		} else if (path.endsWith("/application/rate_limit_status.json")) {
			JsonObject limit = new JsonObject();
			limit.addProperty("limit", LIMIT);
			limit.addProperty("remaining", Math.max(0, LIMIT - searches.get()));
			limit.addProperty("reset", windowReset);
			JsonObject search = new JsonObject();
			search.add("/search/tweets", limit);
			JsonObject resources = new JsonObject();
			resources.add("search", search);
			JsonObject json = new JsonObject();
			json.add("resources", resources);
			send(exchange, 200, "application/json", json.toString());
		} else if (path.endsWith("/search/tweets.json")) {
			int used = searches.incrementAndGet();
			exchange.getResponseHeaders().set("x-rate-limit-limit", String.valueOf(LIMIT));
			// The remaining count only falls to zero and never resets, and searches past the limit
			// still succeed, unlike Twitter, which answers 429 and restores the quota every 15
			// minutes.
			exchange.getResponseHeaders().set("x-rate-limit-remaining", String.valueOf(Math.max(0, LIMIT - used)));
			exchange.getResponseHeaders().set("x-rate-limit-reset", String.valueOf(windowReset));
			send(exchange, 200, "application/json", search(params).toString());
		} else {
			send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private JsonObject post(LinkedHashMap<String, String> params, String screenName) {
		long id = nextId.incrementAndGet();
		Date now = new Date();
		JsonObject user = new JsonObject();
		user.addProperty("id", Math.abs(screenName.hashCode()));
		user.addProperty("id_str", String.valueOf(Math.abs(screenName.hashCode())));
		user.addProperty("name", screenName);
		user.addProperty("screen_name", screenName);
		user.addProperty("created_at", twitterDate().format(now));
		JsonObject tweet = new JsonObject();
		tweet.addProperty("created_at", twitterDate().format(now));
		tweet.addProperty("id", id);
		tweet.addProperty("id_str", String.valueOf(id));
		// A missing or repeated status is stored as it is, unlike Twitter, which rejects empty and
		// duplicate statuses.
		tweet.addProperty("text", params.getOrDefault("status", ""));
		tweet.addProperty("source", "JETL");
		tweet.addProperty("lang", params.getOrDefault("lang", "en"));
		tweet.addProperty("retweet_count", 0);
		tweet.addProperty("favorite_count", 0);
		tweet.addProperty("favorited", false);
		tweet.addProperty("retweeted", false);
		tweet.add("user", user);
		if (params.containsKey("lat") && params.containsKey("long")) {
			JsonObject geo = new JsonObject();
			geo.addProperty("type", "Point");
			JsonArray coordinates = new JsonArray();
			coordinates.add(Double.valueOf(params.get("lat")));
			coordinates.add(Double.valueOf(params.get("long")));
			geo.add("coordinates", coordinates);
			tweet.add("geo", geo);
		}
		tweets.add(tweet);
		dates.add(now);
		return tweet;
	}

	private JsonObject search(LinkedHashMap<String, String> params) throws Exception {
		String q = params.getOrDefault("q", "");
		int count = Math.min(100, Integer.parseInt(params.getOrDefault("count", "15")));
		long maxId = Long.parseLong(params.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date since = params.containsKey("since") ? day.parse(params.get("since")) : null;
		Date until = params.containsKey("until") ? day.parse(params.get("until")) : null;
		String[] geocode = params.containsKey("geocode") ? params.get("geocode").split(",") : null;
		ArrayList<JsonObject> matches = new ArrayList<JsonObject>();
		// Every stored tweet is searched whatever its age, unlike Twitter's standard search, which
		// covers only about the last seven days.
		for (int i = tweets.size() - 1; i >= 0; i--) {
			JsonObject tweet = tweets.get(i);
			String text = tweet.get("text").getAsString().toLowerCase();
			boolean match = tweet.get("id").getAsLong() <= maxId;
			for (String word : q.toLowerCase().split("\\s+")) {
				// Words match as substrings of the text, so "cat" also matches "category", unlike
				// Twitter's search, which matches whole words.
				if (!word.equals("") && (word.startsWith("-") ? text.contains(word.substring(1)) : !text.contains(word))) {
					match = false;
				}
			}
			match &= !params.containsKey("lang") || tweet.get("lang").getAsString().equals(params.get("lang"));
			match &= since == null || !dates.get(i).before(since);
			match &= until == null || dates.get(i).before(until);
			if (geocode != null) {
				double radius = Double.parseDouble(geocode[2].replaceAll("[a-z]", "")) * (geocode[2].endsWith("mi") ? 1.609344 : 1);
				match &= tweet.has("geo") && distanceKm(Double.parseDouble(geocode[0]), Double.parseDouble(geocode[1]),
						tweet.getAsJsonObject("geo").getAsJsonArray("coordinates").get(0).getAsDouble(),
						tweet.getAsJsonObject("geo").getAsJsonArray("coordinates").get(1).getAsDouble()) <= radius;
			}
			if (match) {
				matches.add(tweet);
			}
		}
		JsonArray statuses = new JsonArray();
		for (int i = 0; i < Math.min(count, matches.size()); i++) {
			statuses.add(matches.get(i));
		}
		JsonObject metadata = new JsonObject();
		metadata.addProperty("count", count);
		metadata.addProperty("query", q);
		metadata.addProperty("completed_in", 0.001);
		metadata.addProperty("max_id", matches.isEmpty() ? 0 : matches.get(0).get("id").getAsLong());
		metadata.addProperty("since_id", 0);
		metadata.addProperty("refresh_url", "?since_id=0&q=" + java.net.URLEncoder.encode(q, StandardCharsets.UTF_8));
		if (matches.size() > count) {
			StringBuilder next = new StringBuilder("?max_id=").append(matches.get(count).get("id").getAsLong()).append("&q=").append(java.net.URLEncoder.encode(q, StandardCharsets.UTF_8))
					.append("&count=").append(count).append("&include_entities=1");
			for (String key : new String[] { "lang", "since", "until", "geocode" }) {
				if (params.containsKey(key)) {
					next.append("&").append(key).append("=").append(java.net.URLEncoder.encode(params.get(key), StandardCharsets.UTF_8));
				}
			}
			metadata.addProperty("next_results", next.toString());
		}
		JsonObject json = new JsonObject();
		json.add("statuses", statuses);
		json.add("search_metadata", metadata);
		return json;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
