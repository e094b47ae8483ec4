package se.melterel.watw.util;

/**
 * An interface for comparable objects.
 * 
 */
public interface Comparable {
    /**
     * Compares this object with object2.
     * 
     * @param object2
     *            the object to compare to this
     * @param comparator
     *            the type of comparison
     * @return the result of the comparison
     */

    public int compareTo(Object object2, int comparator);

}
