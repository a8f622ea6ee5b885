// Stand-in for com.twitter.sdk.android.tweetui.TweetUi (Twitter Kit, not served): the kit of the
// tweet views; BaseTweetView needs nothing started, so it only takes its place in Fabric.with.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {

    public TweetUi() {
    }
}
