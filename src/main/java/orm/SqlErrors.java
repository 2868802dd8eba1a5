/*
 * Wraps any throwable in an SQLException with the message, keeping the SQL state when the cause is
 * already one.
 */
package orm;

import java.sql.SQLException;

public class SqlErrors {
    public static SQLException wrap( String message, Throwable cause ) {
        SQLException e = cause instanceof SQLException ?
                new SQLException( message, ((SQLException) cause).getSQLState() ) :
                new SQLException( message );
        e.initCause( cause );
        return e;
    }
}
