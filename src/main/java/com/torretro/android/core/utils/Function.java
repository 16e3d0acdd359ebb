package com.torretro.android.core.utils;

/**
 * Prototype for a Function that operates on an input of type T and returns
 * and object of type E. Should be used where a functor like this makes sense.
 *
 * @param <E> a general return type
 * @param <T> a general input type
 */
public interface Function<E, T> {

    /**
     * Function implemented by subclasses for performing work on a given input
     * parameter and producing an output parameter.
     *
     * @param input A general input parameter.
     * @return The created general object parameter.
     */
    public E apply(T input);
}
