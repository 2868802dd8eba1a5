/*
 * Writes ids and booleans, returning a TokenWriter so calls chain.
 */
package serialization;

import java.io.IOException;

public interface TokenWriter {
    TokenWriter add( String objectId ) throws IOException;
    TokenWriter appendBoolean( boolean bool ) throws IOException;
}
