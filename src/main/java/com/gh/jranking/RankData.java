/*
 * Holds the score tables and the user's rank data. Each table starts with 11 placeholder entries.
 * addScore adds a score capped at 9999999 to the normal or alternate table and re-sorts it by
 * descending score. resetScores replaces a table with 11 entries of score -1, resetting the
 * typeScores pair along with the normal table.
 */
package com.gh.jranking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RankData extends BaseModel implements Serializable {
    public class ScoreEntry implements Serializable{
        int score;
        String nick;
        String uid;
        float weight;

        public ScoreEntry(int s, float w, String n, String u){
            score = s;
            nick = n;
            uid = u;
            weight = w;
        }
    }

    // Orders entries by descending score
    public class ScoreComparator implements Comparator {
        @Override
        public int compare(Object one, Object two){
            int s1 = ((ScoreEntry)one).score;
            int s2 = ((ScoreEntry)two).score;
            // Positive when two has the higher score, so sorting puts high scores first; e.g. 500
            // and 900 give 400.
            return s2 - s1;
        }
    }

    /**
     * Normal table, chosen by addScore and resetScores when isTimeAttack is false.
     */
    ArrayList<ScoreEntry> scores = new ArrayList<ScoreEntry>(11);

    ArrayList<ScoreEntry>[] typeScores = new ArrayList[2];

    /**
     * Alternate table, chosen when isTimeAttack is true.
     */
    ArrayList<ScoreEntry> altScores = new ArrayList<ScoreEntry>(11);

    int score;

    /**
     * -1 means the user id is unknown; RankAdapter then skips row highlighting.
     */
    int userId = -1;

    /**
     * Current user's rank; a negative value means none, which the list shows as No Ranking Data.
     */
    int myRank;

    public RankData(){
        for(int i = 0; i < 11; i++) {
            scores.add(new ScoreEntry(0, 0, null, null));
            altScores.add(new ScoreEntry(0, 0, null, null));
        }

        for(int i = 0; i < typeScores.length; i++) {
            typeScores[i] = new ArrayList<ScoreEntry>(11);
            for(int j = 0; j < 11; j++) typeScores[i].add(new ScoreEntry(0, 0, null, null));
        }
    }

    public void clearScores(boolean isTimeAttack){
        if(isTimeAttack) {
            altScores.clear();
            altScores = null;
        }
        else{ scores.clear(); scores = null;}
    }

    public void addScore(boolean isTimeAttack, int score, float weight, String nick, String uid){
        ArrayList<ScoreEntry> scoreSource = isTimeAttack ? altScores : scores;

        if(score > 9999999) score = 9999999;
        scoreSource.add(new ScoreEntry(score, weight, nick, uid));

        // After the insert the table is in descending score order, with the highest score at index
        // 0.
        Collections.sort(scoreSource, new ScoreComparator());

        if(scoreSource.size() > 20){
            for(int i = 20; i < scoreSource.size(); i++){
                scoreSource.remove(i);
            }
        }
    }

    public void resetScores(boolean isTimeAttack){
        ArrayList<ScoreEntry> scoreSource;

        if(!isTimeAttack) {
            scores = new ArrayList<ScoreEntry>(11);
            scoreSource = scores;

            for(int i = 0; i < typeScores.length; i++) {
                typeScores[i] = new ArrayList<ScoreEntry>(11);
                // Placeholders score -1 here, while the constructor uses 0.
                for(int j = 0; j < 11; j++) typeScores[i].add(new ScoreEntry(-1, 0, null, null));
            }
        }
        else {
            altScores = new ArrayList<ScoreEntry>(11);
            scoreSource = altScores;
        }

        for(int i = 0; i < 11; i++) {
            scoreSource.add(new ScoreEntry(-1, 0, null, null));
        }
    }
}
