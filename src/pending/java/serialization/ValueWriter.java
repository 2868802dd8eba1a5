/*
 * Writes ints, longs, booleans and objects to a c_2 output, each returning a ValueWriter so writes
 * chain.
 */
package serialization;

import java.io.IOException;

import serialization.c_2;

public interface ValueWriter {
    ValueWriter writeInt( c_2 output, int value ) throws IOException;
    ValueWriter writeLong( c_2 output, long value ) throws IOException;
    ValueWriter writeBoolean( c_2 output, boolean value ) throws IOException;
    ValueWriter writeObject( c_2 output, Object object  ) throws IOException;
}
