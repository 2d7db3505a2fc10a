package org.ixraro.numrecognition;

import java.util.ArrayList;
import java.util.List;

/**
 * The moving direction codes of one blob drawing, in the order added.
 */
public class ChainCode
{
    List codes = new ArrayList();

    /**
     * Append a moving direction code.
     * @param code Moving direction code, 1 to 8.
     */
    public void addCode(int code)
    {
        this.codes.add(Integer.valueOf(code));
    }

    /**
     * Get the codes.
     * @return the list of codes, each an Integer, in the order added.
     */
    public List getCodes()
    {
        return this.codes;
    }
}
