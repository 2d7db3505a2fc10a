package org.ixraro.numrecognition;

/**
 * The ten digits a number image can stand for.
 */
public enum Category
{
    ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE
}
