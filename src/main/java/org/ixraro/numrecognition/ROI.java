package org.ixraro.numrecognition;

/**
 * A rectangle region of interest, as ImageJ measures a blob's bounding
 * rectangle.
 */
public class ROI
{
    public float x;
    public float y;
    public float width;
    public float height;

    public ROI(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
