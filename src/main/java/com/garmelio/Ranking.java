/*
 * Saved player record holding settings and counters plus two score tables, topScores and
 * timedScores, each seeded with 11 placeholder entries. addScore inserts into one table, keeps it
 * sorted by descending score and caps it at 20. clearLists and clearList null the tables, so
 * ensureLists or resetList must run before getEntry or addScore touches them again.
 */
package com.garmelio;

import com.gh.jranking.BaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Ranking  extends BaseModel implements java.io.Serializable {
		ArrayList<ScoreEntry> topScores;
		ArrayList<ScoreEntry> timedScores;
		/**
		 * time picks timedScores, otherwise topScores; indices 0 to 10 exist after construction or
		 * resetList.
		 */
		public ScoreEntry getEntry(boolean time, int index)
		{
			if( time )
				return timedScores.get( index);
			else
				return topScores.get( index);
		}
		
		/**
		 * Both fields end as null whether or not they were already null.
		 */
		public void clearLists()
		{
			if( timedScores != null )
				   timedScores.clear();
			    timedScores = null;
			if( topScores != null )
			topScores.clear();
		        topScores =null;
		}
		public class ScoreEntry  implements java.io.Serializable {
			int score;
			String playerName;
			String date;
			float percent;
			public ScoreEntry(int score, float p,String playerName, String date ){
				this.score = score;
				this.playerName = playerName;
				this.date  = date;
				this.percent = p;
			}
		}
		/**
		 * The score lists and scoreLists are shared by reference with s, not copied, so later
		 * changes to either record show in both.
		 */
		public void copyFrom( Ranking s){
			this.ratio =s.ratio;
			this.stage =s.stage;
			this.coins =s.coins;
			this.unlockLevel = s.unlockLevel;
			this.lastScore =s.lastScore;
			this.playCount =s.playCount;
			this.topScores=s.topScores;
			this.timedScores=s.timedScores;
			this.scoreLists = s.scoreLists;
			this.playerName = s.playerName;
			this.lastRank = s.lastRank;
			this.bestTime = s.bestTime;
			this.soundOn = s.soundOn;
			this.rank = s.rank;
			this.totalPlays=s.totalPlays;
		}
		
		float ratio;
		int stage;	
		int coins;
		int unlockLevel;
		int lastScore;          // last score
		int playCount;
		int rank;
		int bestTime;
		int soundOn;
		int lastRank;
		String appVersion;
		int totalPlays;
		String playerName = "";
		
		
		ArrayList<ScoreEntry>[]  scoreLists = new ArrayList[2];
		
		
		public void clearList(boolean b)
		{
			if( b )
			{
				timedScores.clear();
				timedScores = null;
			}
			else
			{
				topScores.clear();
				topScores = null;
			}
		}
		
		/**
		 * Example: adding 12345678 stores 9999999. With 20 entries present the new one makes 21,
		 * the sort puts the lowest last, and index 20 is removed.
		 */
		public void addScore(boolean b, int score, float percent, String name, String time) {
						
			ArrayList<ScoreEntry> s = b ?   timedScores :  topScores;
			
			if (score > 9999999) score = 9999999;

			s.add( new ScoreEntry(score ,percent, name, time));
			Collections.sort(s, new ScoreComparator());
			if (s.size() > 20) {
				for( int i=20; i < s.size(); i++)
					s.remove(i);
			}
		}

		
		/**
		 * Starts both tables and both scoreLists slots with 11 zero-score placeholders, and sets
		 * lastRank to -1.
		 */
		public Ranking( ) {
			
			this.lastRank=-1;
			topScores = new  ArrayList<ScoreEntry>(11);
			timedScores = new ArrayList<ScoreEntry>(11);
			for (int i = 0; i < 11; i++) {
				topScores.add(new ScoreEntry(0, 0.0f, null, null));
				timedScores.add(new ScoreEntry(0, 0.0f, null, null));
			}
			for ( int i = 0; i < scoreLists.length; i++)
			{
				scoreLists[i] = new ArrayList<ScoreEntry>(11);
				for (int j = 0; j < 11; j++) {
					scoreLists[i].add(new ScoreEntry(0, 0.0f, null, null));				
				}
			}
		}

		public void ensureLists()
		{
			if( topScores  == null)
				resetList( false);
				
			if( timedScores == null)
				resetList(true);
				
		}
		
		/**
		 * b false rebuilds topScores and both scoreLists slots, while b true rebuilds only
		 * timedScores; the new placeholders score -1, unlike the constructor's 0.
		 */
		public void resetList(boolean b)
		{
			ArrayList<ScoreEntry> s;
			if( !b )
				 {
				topScores = new ArrayList<ScoreEntry>(11);
				s= topScores;				
				for(int i = 0;i < scoreLists.length; i++)
				{
					scoreLists[i] = new ArrayList<ScoreEntry>(11);
					for (int j = 0; j < 11; j++) {
						scoreLists[i].add(new ScoreEntry(-1, 0.0f, null, null));
					}
				}
				 }
			else 
			 {
				timedScores = new ArrayList<ScoreEntry>(11);
				s= timedScores;								
			 }
			 for (int i = 0; i < 11; i++) {
						s.add(new ScoreEntry(-1, 0.0f, null, null));
			}
		}
		
			/**
			 * Returns score2 - score1, so higher scores sort first: 500 against 300 gives -200,
			 * placing 500 ahead.
			 */
			public class ScoreComparator implements Comparator  {

				@Override
				public int compare(Object o1, Object o2) {
					int score1 = ((ScoreEntry) o1).score;
					int score2 = ((ScoreEntry) o2).score;
					return (score2 - score1);
				}
				
			}

}
