/*
 * Ranks a user by combined questions and answers against a fixed ladder of titles with ascending
 * count thresholds. getAllUserTitles builds a new array on each call, and getUserTitle walks it in
 * order and returns the first title whose threshold is at least the total.
 */
package com.zaldara.adviceapp.models;

public class UserTitle {
    public String title;
    public int count;

    public UserTitle(String title, int count) {
        this.title = title;
        this.count = count;
    }

    public static UserTitle[] getAllUserTitles(){
       UserTitle[] userTitles = new UserTitle[] {
          new UserTitle("New", 0),
          new UserTitle("Enthusiast", 1),
          new UserTitle("Inspired", 5),
          new UserTitle("Top Gun", 10),
          new UserTitle ("Dreamer", 25),
          new UserTitle("Prodigy", 50),
          new UserTitle("Master", 75),
          new UserTitle("Champion", 100),
          new UserTitle("Legend", 200),
          new UserTitle("Jedi", 500),
          new UserTitle("The Guru", 10000),
       };

       return userTitles;
    }

    /**
     * Totals map as follows: 0 gives "New", 1 gives "Enthusiast", 3 gives "Inspired" because 5 is
     * the first threshold of at least 3, and any total above 10000 gives null.
     */
    public static  String getUserTitle(int questionsCount, int answersCount){
        int totalCount = questionsCount + answersCount;

        for(UserTitle userTitle: getAllUserTitles()){
            if(totalCount<=userTitle.count)
                return userTitle.title;
        }

        return null;
    }
}
