/*
 * Runs the example on the sample digit folder and picture, expecting the two numbers it reads, in
 * order.
 */
package org.ixraro.numrecognition;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NumberRecognitionExampleTest
{
    @Test
    public void readsTheNumbersOfTheSamplePicture() throws Exception
    {
        assertArrayEquals(new String[] {"2048", "917"}, NumberRecognitionExample.recognize("example/digits", "example/number.png"));
    }
}
