package com.gh.jranking;

/**
 * One row of a ranking page; the user key is the name and the user id joined by "_".
 */
public class RankEntry {
  int rank;
  /**
   * Kept as text, as it is shown on the page.
   */
  String score;
  /**
   * The name and the user id joined by "_".
   */
  String userKey;
  String nation;
  String message;

  public RankEntry(int rank, String score, String userKey, String nation, String message)
  {
    this.rank = rank;
    this.score = score;
    this.userKey = userKey;
    this.nation = nation;
    this.message = message;
  }

  public int getRank()
  {
    return rank;
  }

  public String getScore()
  {
    return score;
  }

  public String getUserKey()
  {
    return userKey;
  }

  public String getMessage()
  {
    return message;
  }

  public String getNation()
  {
    return nation;
  }
}
