package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play Games service (not rebuilt here). It keeps in memory what reached
 * the service: the steps added up per achievement and the scores submitted per leaderboard.
 */
public class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "games";

	public static class Achievements {
		public static final Map<String, Integer> steps = new HashMap<String, Integer>();

		public static void increment(GoogleApiClient client, String id, int numSteps) {
			Integer now = steps.get(id);
			steps.put(id, (now == null ? 0 : now) + numSteps);
		}
	}

	public static class Leaderboards {
		public static final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			if (!scores.containsKey(leaderboardId))
				scores.put(leaderboardId, new ArrayList<Long>());
			scores.get(leaderboardId).add(score);
		}
	}
}
