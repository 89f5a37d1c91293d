/*
 * Generic mutable box whose public value field can be read and replaced.
 */
package app.util;

public class ValueHolder<T>
{
    public T value;

    public ValueHolder(T v)
    {
        value = v;
    }
}
