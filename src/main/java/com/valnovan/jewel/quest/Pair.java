package com.valnovan.jewel.quest;

/**
 * Represents a pair of items.
 *
 */
public final class Pair<A,B> {
   /**
    * Constructor
    * @param a The first item.
    * @param b The second item.
    */
   public Pair(A a, B b)
   {
      first = a;
      second = b;
   }


   /** Get the hash of the pair. */
   @Override
   public final int hashCode() { int hashFirst = first != null ? first.hashCode() : 0; int hashSecond = second != null ? second.hashCode() : 0; return (hashFirst + hashSecond) * hashSecond + hashFirst; }
   
   /** Check whether two pairs are equal. */
   @Override
   public final boolean equals(final Object other)
   {
      // Null items match only null, and other items compare with equals. Because of erasure the
      // cast checks no type arguments, so only the items themselves decide equality.
      if (other instanceof Pair) {
         @SuppressWarnings("unchecked")
         final Pair<A, B> otherPair = (Pair<A, B>) other;
         return ((this.first == otherPair.first ||
             (this.first != null && otherPair.first != null &&
           this.first.equals(otherPair.first))) &&
          (this.second == otherPair.second ||
          (this.second != null && otherPair.second != null &&
               this.second.equals(otherPair.second))));
   }
   return false;
      }


   @Override
   public final String toString()
   { 
      return "(" + first + ", " + second + ")"; 
   }

   /** Get the first item in the pair. */
   public final A getFirst() { return first; }
   
   /** Get the second item in the pair. */
   public final B getSecond() { return second; }

   /**
    * The items are assigned only in the constructor, so a pair never changes which items it holds.
    * Equal pairs also hash equally, since hashCode reads the same two items.
    */
   private A first; 
   private B second; 
}
