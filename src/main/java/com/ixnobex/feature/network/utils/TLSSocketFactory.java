/*
 * Builds an SSL socket factory from an SSLContext set up with the platform's default X509 trust
 * manager, and passes every socket it creates through enableTls. enableTls adds TLSv1.1 and
 * TLSv1.2 to the protocols the socket already has enabled. The cipher suite queries and each
 * createSocket overload go to the context's own factory. getTrustManager returns the same trust
 * manager the context was built with, for callers that need the factory and its trust manager as a
 * pair.
 */
package com.ixnobex.feature.network.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the default TLS socket factory and turns on TLS 1.1 and 1.2 on every socket it makes
 * (older Android releases ship them disabled).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;
    private final X509TrustManager trustManager;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Rethrown as KeyManagementException, so the constructor declares only two checked
            // exceptions.
            throw new KeyManagementException(e);
        }
        // Takes the first trust manager the factory returns and expects it to be an
        // X509TrustManager.
        trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is sent. A null SecureRandom uses the
        // default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    /** The system's default trust manager, the one the sockets of this factory check servers with. */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered overload wraps an existing socket, e.g. one opened through a proxy. Its
        // result gets the same protocol change as the others.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * The enabled protocols are kept in their order, and the two entries are added at the end with
     * duplicates dropped: {TLSv1} becomes {TLSv1, TLSv1.1, TLSv1.2}, and {TLSv1.2} becomes
     * {TLSv1.2, TLSv1.1}. A socket that is not an SSLSocket is returned unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            protocols.addAll(Arrays.asList(PROTOCOLS));
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
