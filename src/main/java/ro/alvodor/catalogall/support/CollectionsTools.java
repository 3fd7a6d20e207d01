package ro.alvodor.catalogall.support;

import com.google.common.base.Preconditions;

import java.util.List;

public class CollectionsTools {

    /**
     * Swap two elements of a List.
     * 
     * @param list the List to perform the swap on, must not be null or empty
     * @param firstPosition first element to swap, must be valid index in list
     * @param secondPosition second element to swap, must be valid index in list
     */
    public static void swap(List list, int firstPosition, int secondPosition) {

        // Each bound is checked on its own, so the message names which position is out of range.
        Preconditions.checkArgument(list != null, "The list must not be null");
        Preconditions.checkArgument(!list.isEmpty(), "The list must not be empty");
        Preconditions.checkArgument(firstPosition >= 0, "The first position must be a valid index");
        Preconditions.checkArgument(firstPosition < list.size(), "The first position must be a valid index");
        Preconditions.checkArgument(secondPosition >= 0, "The second position must be a valid index");
        Preconditions.checkArgument(secondPosition < list.size(), "The second position must be a valid index");

        // Swapping a position with itself does nothing, and both set calls are skipped.
        if (firstPosition != secondPosition) {
            Object temp = list.get(firstPosition);

            list.set(firstPosition, list.get(secondPosition));
            list.set(secondPosition, temp);
        }
    }

    /**
     * Returns the index of the first element the matcher accepts for item, or -1 when none does.
     * An empty list gives -1. A null list or matcher throws. Each element is passed first and item
     * second.
     */
    public static int indexOf(List<?> list, Object item, EqualityMatcher matcher) {
        if (list == null || matcher == null)
            throw new RuntimeException("Invalid CollectionsTools.indexOf parameters");

        int posn = -1;
        final int listLength = list.size();

        for (int i = 0; i < listLength; i++) {
            if (matcher.matches(list.get(i), item)) {
                posn = i;
                break;
            }
        }

        return posn;
    }
}
