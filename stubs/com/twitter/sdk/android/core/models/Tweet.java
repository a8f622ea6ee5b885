// Stand-in for com.twitter.sdk.android.core.models.Tweet (Twitter Kit, not served): the fields of
// a tweet in the Twitter API's JSON that the app and BaseTweetView read.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    @SerializedName("id_str")
    public String idStr;

    @SerializedName("text")
    public String text;

    /**
     * As Twitter writes it, e.g. "Wed Aug 27 13:08:45 +0000 2008".
     */
    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("user")
    public User user;
}
