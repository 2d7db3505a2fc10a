package org.ixraro.numrecognition;

/**
 * Whether a pixel has been traversed while building chain codes.
 */
public enum Mark
{
    UNMARKED,
    MARKED
}
