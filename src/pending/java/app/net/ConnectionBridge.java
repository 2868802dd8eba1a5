/*
 * Declares abstract hooks for building headers, setting up TLS, acquiring, opening and releasing
 * pooled connections, reading connection statistics, comparing addresses, mapping IO exceptions
 * and reading a status code. None is implemented here. Callers reach an implementation through the
 * static instance field, which must be assigned before any hook is used.
 */
package app.net;

import app.http.Address2;
import app.http.CallOptions;
import app.http.Connection;
import app.http.ConnectionSpec;
import app.http.HttpStatus;
import app.http.Headers;
import app.http.Request;

import app.connection.ConnectionStats;
import app.connection.Exchange;
import app.connection.Route;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public abstract class ConnectionBridge {
    /**
     * Null until assigned; it holds the implementation that every use through this class relies
     * on.
     */
    public static ConnectionBridge instance;

    public abstract void addLenient(Headers.Builder builder, String line);

    public abstract void addLine(Headers.Builder builder, String name, String value);

    public abstract void configureTls(ConnectionSpec tlsConfiguration, SSLSocket sslSocket, boolean isFallback);

    public abstract boolean acquire(Connection pool, Exchange address);

    public abstract Exchange newConnection(Connection pool, Address2 address, Route streamAllocation, CallOptions route);

    public abstract Socket openSocket(Connection pool, Address2 connectionPool, Route streamAllocation);

    public abstract void release(Connection pool, Exchange connection);

    public abstract ConnectionStats connectionStats(Connection connectionPool);

    public abstract boolean equalsAddress(Address2 a, Address2 b);

    public abstract IOException mapIoException(Request call, IOException e);

    public abstract int code(HttpStatus.Builder responseBuilder);
}
