// Stand-in for com.twitter.sdk.android.core.models.User (Twitter Kit, not served): the author of
// a tweet.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("name")
    public String name;

    @SerializedName("screen_name")
    public String screenName;
}
