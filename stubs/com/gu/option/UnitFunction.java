// Replacement for the com.gu:option library (not served), which the directory chooser library
// calls: a function that returns nothing.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
