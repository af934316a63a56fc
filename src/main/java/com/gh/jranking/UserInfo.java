/*
 * Per-activity user state; the nickname starts empty, not null.
 */
package com.gh.jranking;

public class UserInfo {
    String nickname;
    RankActivity activity;
    int tickets;
    int score;
    int position = 0;

    UserInfo(RankActivity a){
        activity = a;
        nickname = "";
    }
}
