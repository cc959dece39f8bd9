package com.ixvofen.orun.ui.view;

import android.os.AsyncTask;

import com.ixvofen.orun.model.UserModel;

import java.util.HashMap;

/**
 * Computes the current user's rank as {rank, total} from a user map.
 */
class CustomTrackView$RankTask extends AsyncTask<HashMap<Integer, UserModel>, Void, int[]> {
    final CustomTrackView view;
    private int userId;

    CustomTrackView$RankTask(CustomTrackView view, int userId) {
        this.view = view;
        this.userId = userId;
    }

    @Override
    protected int[] doInBackground(HashMap<Integer, UserModel>... maps) {
        int[] ranking = new int[2];
        HashMap<Integer, UserModel> users = maps[0];
        // If the current user is missing, the resulting null pointer is caught and the result
        // stays {1, 0}.
        UserModel myself = users.get(userId);
        try {
            ranking[0] = 1;
            if (users.size() > 0) {
                for (int user_id : users.keySet()) {
                    // The current user's lastLocation is compared with each other user's location,
                    // and ties do not count. For example, others at 120 and 80 with self at 100
                    // give rank 2 of 3.
                    if (myself.getUser_id() != users.get(user_id).getUser_id() && myself.getLastLocation() < users.get(user_id).getLocation()) {
                        ranking[0]++;
                    }
                }
                ranking[1] = users.size();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ranking;
    }

    @Override
    protected void onPostExecute(int[] ranking) {
        super.onPostExecute(ranking);
        if (CustomTrackView.lastRanks[0] != ranking[0] || CustomTrackView.lastRanks[1] != ranking[1]) {
            // The same array is stored and passed on, so the listener holds the reference kept in
            // lastRanks.
            CustomTrackView.lastRanks = ranking;
            if (view.rankChangeListener != null) {
                view.rankChangeListener.onRankChanged(CustomTrackView.lastRanks);
            }
        }
    }
}
