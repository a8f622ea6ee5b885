// Stand-in for com.twitter.sdk.android.core.services.StatusesService (Twitter Kit, not served):
// the user timeline call, sent to the Bend stand-in server's copy of the Twitter API path.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StatusesService {

    /**
     * The most recent tweets of one user, newest first. Null arguments are left out of the query.
     */
    @GET("twitter/statuses/user_timeline.json")
    Call<List<Tweet>> userTimeline(@Query("user_id") Long userId,
                                   @Query("screen_name") String screenName,
                                   @Query("count") Integer count,
                                   @Query("since_id") Long sinceId,
                                   @Query("max_id") Long maxId,
                                   @Query("trim_user") Boolean trimUser,
                                   @Query("exclude_replies") Boolean excludeReplies,
                                   @Query("contributor_details") Boolean contributeDetails,
                                   @Query("include_rts") Boolean includeRts);
}
