package org.ixraro.numrecognition;

/**
 * A digit image with the digit it stands for, for training.
 */
public class NumberCategory
{
    private NumberImageProcessor numberImageProcessor;
    private Category category;

    public NumberCategory(NumberImageProcessor numberImageProcessor, Category category)
    {
        this.numberImageProcessor = numberImageProcessor;
        this.category = category;
    }

    public NumberImageProcessor getNumberImageProcessor()
    {
        return this.numberImageProcessor;
    }

    public Category getCategory()
    {
        return this.category;
    }
}
