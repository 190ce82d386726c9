package com.soldanor.l;

public interface TextView {

    /**
     * Returns the current length of the text.
     */
    int length();

    /**
     * Returns the current cursor of the view.
     */
    TextChars cursor();

    /**
     * Returns a view of the text starting at the given index.
     * @param begin the start index
     */
    TextView slice(int begin);

    /**
     * Returns a view of the text between the given indexes.
     * See {@link String#substring(int, int)} and {@link StringBuilder#substring(int, int)}
     * @param begin the start index
     * @param end the end index
     */
    TextView subSlice(int begin, int end);

    int indexOf(String target);

    int indexOfChar(char c, int fromIndex);

    boolean startsWith(String s);

    /**
     * Returns a new iterator on the elements of the text separated by the given char.
     * @param separator the separator char
     * @return the new iterator
     */
    ElementIterator elements(char separator);

}
