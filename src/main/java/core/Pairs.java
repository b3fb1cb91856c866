/*
 * Factory that builds a FavouritePair from two values, kept in the given order.
 */
package core;

public abstract class Pairs {
    public static final FavouritePair of(Object first, Object second) {
        return new FavouritePair(first, second);
    }
}
