package org.ixraro.numrecognition;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold a list of NumberImageProcessor instances.
 */
public class NumberImageProcessorList {
    /**
     * The list is raw. Only add puts elements in, each a NumberImageProcessor, so the cast in get
     * holds.
     */
    List numberImageProcessors = new ArrayList();

    /**
     * Add the instance into the list.
     * @param numberImageProcessor A instance to be added to the list.
     */
    public void add(NumberImageProcessor numberImageProcessor) {
        this.numberImageProcessors.add(numberImageProcessor);
    }

    /** 
     * Get NumberImageProcessor at the specified index.
     * @param index The specified index.
     * @return the instance of NumberImageProcessor at the specified index.
     */
    public NumberImageProcessor get(int index) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the list.
        return (NumberImageProcessor) this.numberImageProcessors.get(index);
    }

    /**
     * Get the list size.
     * @return the size of the list.
     */
    public int size() {
        return this.numberImageProcessors.size();
    }

    /** 
     * Remove all elements from the list.
     */
    public void clear() {
        this.numberImageProcessors.clear();
    }
}
