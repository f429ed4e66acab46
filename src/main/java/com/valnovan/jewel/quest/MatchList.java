/*
 * A list of cells that can report its middle cell and print each cell's coordinates.
 */
package com.valnovan.jewel.quest;

import java.util.ArrayList;

/**
 * Represents a number of cell matches
 *
 */
public final class MatchList extends ArrayList<Cell> {
   public final Cell getMiddle()
   {
      // Size 4 gives index 2, the later of two middles; an empty list gives null.
      if (size() > 0) return get(size()/2);

      return null;
   }

   @Override
   public final String toString()
   {
      String s = "Matches: ";
      for (int i = 0; i < size(); ++i) {
         String pair = "(" + get(i).x + ", " + get(i).y + ")";
         s += pair;
      }
      return s;
   }

}
