package com.soldanor.l;

public interface af {

    /**
     * Returns the current length of the text.
     */
    int b();

    /**
     * Returns the current cursor of the view.
     */
    ac a();

    /**
     * Returns a view of the text starting at the given index.
     * @param begin the start index
     */
    af a(int begin);

    /**
     * Returns a view of the text between the given indexes.
     * See {@link String#substring(int, int)} and {@link StringBuilder#substring(int, int)}
     * @param begin the start index
     * @param end the end index
     */
    af a(int begin, int end);

    int a(String target);

    int a(char c, int fromIndex);

    boolean b(String s);

    /**
     * Returns a new iterator on the elements of the text separated by the given char.
     * @param separator the separator char
     * @return the new iterator
     */
    f a(char separator);

}
