/*
 * Speaks HTTP/1.1 over raw sockets. execute sends a request through sendRequest, may retry once
 * with credentials on a 401, and follows redirects until redirectCount reaches five. sendRequest
 * picks a proxy via selectProxy and percent-encodes the URL. It then opens or reuses a plain, TLS
 * or CONNECT-tunnelled socket, writes the request line, headers and body, and parses the reply
 * with the static readResponse. The socket and tunnelSocket fields carry connections from one call
 * to the next, and a later request reuses them until execute clears them on a host change or
 * disconnect closes the main one. Callers set the public fields and headers before calling
 * execute.
 */
package app.http2;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import io.ChunkedInputStream;
import io.LimitedInputStream;

public final class HttpConnection
{
    /**
     * Timeout in milliseconds for socket connects; 0, the default, gives Socket.connect no limit.
     */
    public int connectTimeout = 0;
    /**
     * Read timeout in milliseconds applied with setSoTimeout; 0 lets reads block without limit.
     */
    public int readTimeout = 0;
    /**
     * Body stream written by writeUploadBody; when set and no method is given, sendRequest picks
     * POST, and a redirect that switches to GET sets it back to null.
     */
    public InputStream requestBody = null;
    /**
     * Null or empty is replaced in sendRequest by POST or GET, and a followed redirect may rewrite
     * it to GET; the field keeps the value for later calls.
     */
    public String method = null;
    /**
     * Fixed proxy; when the host is null or empty or the port is not positive, isDirectConnection
     * is true and the system ProxySelector is consulted instead.
     */
    public String proxyHost = null;
    public int proxyPort = 0;
    /**
     * Proxy address picked by the ProxySelector in selectProxy; sendRequest connects to it only
     * when no fixed proxy is configured, and it is reset to null/0 when the selector's choice has
     * no address.
     */
    public String resolvedProxyHost = null;
    public int resolvedProxyPort = 0;
    /**
     * Credentials handed to Authenticator only when a CONNECT request is answered with 407.
     */
    public String proxyUser = null;
    public String proxyPassword = null;
    /**
     * Headers written on every request in HashMap iteration order; writeUploadBody reads the exact
     * key "Content-Length" as the upload total.
     */
    public HashMap<String, String> requestHeaders = null;
    /**
     * Gets progress after each written buffer; null skips notifications.
     */
    public UploadListener uploadListener = null;
    /**
     * Passed back unchanged with each progress call, so the receiver can tell uploads apart.
     */
    public int uploadId = 0;
    /**
     * Checked by writeUploadBody before each read; null skips the cancellation checks.
     */
    public CancelSignal cancelSignal = null;
    public RequestBuilder requestBuilder = null;
    /**
     * Set from a 407 reply to CONNECT; once non-empty, it is added as Proxy-Authorization to every
     * later request written on the shared path of sendRequest.
     */
    public String proxyAuthorization = null;
    /**
     * Counts followed redirects. execute never resets it, so the five-redirect cap applies across
     * all execute calls on this instance.
     */
    public int redirectCount = 0;
    /**
     * Plain socket to the proxy carrying a CONNECT tunnel; while open it is reused by the next
     * HTTPS request through the proxy without a new CONNECT.
     */
    public Socket tunnelSocket = null;
    /**
     * Current connection to the server or proxy. When it is non-null, sendRequest writes to it
     * without reconnecting, whatever host the next URL names.
     */
    public Socket socket = null;

    // initialize
    public HttpConnection()
    {
        // set default
        this.requestHeaders = new HashMap<String, String>(100 + 34);
        // Every request line built later comes from this builder, so its version is set once here.
        RequestBuilder builder = new RequestBuilder();
        builder.httpVersion = "HTTP/1.1";
        this.requestBuilder = builder;
    }

    /**
     * Replaces a header regardless of case. For example, after a put of "content-type",
     * setHeader("Content-Type", v) removes the lowercase key and stores the new one. Only the
     * first matching key is removed, so the map holds one entry per name as long as names come in
     * through this method.
     */
    public final void setHeader(String name, String value)
    {
        // check current header name
        for (String key : this.requestHeaders.keySet())
        {
            if (key.equalsIgnoreCase(name))
            {
                this.requestHeaders.remove(key);
                // Leaving the loop right after remove also stops iteration over a keySet whose map
                // was just changed, which would throw ConcurrentModificationException.
                break;
            }
        }

        // add the new header
        this.requestHeaders.put(name, value);
    }

    /**
     * Closes and drops the main socket and ignores close errors, so the next sendRequest opens a
     * new connection. tunnelSocket is not cleared here, but when socket is a TLS layer made over
     * the tunnel with autoClose true, closing it also closes the tunnel socket.
     */
    public final void disconnect()
    {
        if (this.socket != null && !this.socket.isClosed())
        {
            try
            {
                this.socket.close();
            }
            catch (IOException ignored)
            {
                // ignored
            }
        }

        this.socket = null;
    }

    /**
     * Returns an HTTP Proxy for the request, or null for a direct connection. A fixed proxy wins.
     * Otherwise the default ProxySelector's first choice for the URL is taken, and its address is
     * stored in resolvedProxyHost/Port, which sendRequest reads when connecting. Example:
     * proxyHost "p" with proxyPort 8080 gives an HTTP proxy at p:8080 without asking the selector.
     */
    public final Proxy selectProxy(URL url)
    {
        // fixed proxy configured or no url
        if (!this.isDirectConnection() || url == null)
        {
            // use Proxy
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort));
        }

        try
        {
            // check global proxy
            ProxySelector proxySelector = ProxySelector.getDefault();
            // select needs a URI; a URL that cannot be converted ends in the catch and yields null
            // without touching the resolved fields.
            List<Proxy> proxyList = proxySelector.select(url.toURI());
            // Only the first entry is used; the selector lists its choices in order of preference.
            // A DIRECT choice has a null address and leads to the reset below.
            Proxy proxy = proxyList.get(0);

            // check proxy
            if (proxy != null && proxy.address() != null)
            {
                // resolve new Proxy
                InetSocketAddress address = (InetSocketAddress) proxy.address();
                this.resolvedProxyHost = address.getHostString();
                this.resolvedProxyPort = address.getPort();

                // Whatever type the selector returned, the result is treated as an HTTP proxy.
                return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.resolvedProxyHost, this.resolvedProxyPort));
            }

            // reset
            this.resolvedProxyHost = null;
            this.resolvedProxyPort = 0;
        }
        catch (URISyntaxException ignored)
        {
            // ignored
        }

        // default
        return null;
    }

    // sends the request and follows redirects
    public final HttpResponse execute(URL url) throws IOException
    {
        if (url == null)
        {
            throw new IOException("No URL provided");
        }

        // send the first request
        HttpResponse response = this.sendRequest(url, null);
        // The result here only decides the 407 case below; the request itself already chose its
        // proxy inside sendRequest.
        Proxy proxy = this.selectProxy(url);

        // permit 401 auth
        if (response.statusCode == 401 &&
            this.requestBody == null &&  // no supported
            (this.method.equals("GET") || this.method.equals("DELETE")))
        {
            // Retried only for bodyless GET or DELETE, since the first send read any body stream
            // to its end. Authenticator gets no credentials here and builds the header from the
            // 401 response; an empty result keeps the 401 response.
            Authenticator authenticator = new Authenticator(null, null);
            String auth = authenticator.createAuthorization(response);
            if (!auth.isEmpty())
            {
                // Send Authenticate Request
                response = this.sendRequest(url, auth);
            }
        }
        else if (response.statusCode == 407)
        {
            // Authentication Proxy Fail
            if (proxy == null)
            {
                // A 407 with no proxy throws. With a proxy it falls through, and the redirect
                // switch returns the 407 response as it is.
                throw new IOException(); // No Support Proxy Authentication
            }
        }

        // follow redirects
        int statusCode = response.statusCode;
        // Each pass looks at the latest status. Non-redirect codes return at once, so 200 returns
        // the response, while 302 goes on to the Location handling.
        while (true)
        {
            // Check statusCode
            switch (statusCode)
            {
                case 300:  // multi choice
                case 301:  // moved
                case 302:  // found
                case 303:  // see other
                case 307:  // temporary redirect, keeps the method
                    break;

                default:
                    // return
                    return response;
            }

            // After five followed redirects the chain ends, and the last redirect response is
            // returned as it is.
            if (this.redirectCount >= 5)
            {
                // return
                return response;
            }

            // response of the redirect, null when it is not followed
            HttpResponse nextResponse = null;

            // a 307 is only followed for GET/HEAD
            if (response.statusCode != 307 || "GET".equals(this.method) || "HEAD".equals(this.method))
            {
                // get redirect url
                String location = response.getHeader("Location");
                // A redirect without Location is not followed; nextResponse stays null and the
                // loop returns this response.
                if (location != null)
                {
                    // create the absolute path of the redirect
                    URL next = new URL(url, location);

                    // get protocol
                    String protocol = url.getProtocol();
                    if (protocol.equals(next.getProtocol()))
                    {
                        // check if redirect points to the same url
                        boolean sameUrl;
                        // Comparing as URIs keeps a redirect to the very same address from
                        // looping. When either URL cannot be converted, it counts as the same and
                        // is not followed.
                        try
                        {
                            sameUrl = next.toURI().equals(url.toURI());
                        }
                        catch (URISyntaxException ignored)
                        {
                            sameUrl = true;
                        }

                        if (!sameUrl)
                        {
                            // other host or port?
                            if (url.getHost() != next.getHost() || url.getPort() != next.getPort())
                            {
                                // socket is Open?
                                if (this.socket != null)
                                {
                                    // Closing both connections makes sendRequest open fresh ones,
                                    // since otherwise it reuses this.socket for any host.
                                    this.socket.close();
                                    this.socket = null; // reset
                                }

                                // tunnelSocket is Open?
                                if (this.tunnelSocket != null)
                                {
                                    this.tunnelSocket.close();
                                    this.tunnelSocket = null; // reset
                                }
                            }

                            // is not GET ?
                            if (!"GET".equals(this.method) && !"HEAD".equals(this.method))
                            {
                                // Any redirect reaching here, which excludes a 307 with another
                                // method, switches to GET. The body and the headers describing it
                                // are dropped, matching only these exact key spellings.
                                this.method = "GET";                 // to try use method GET
                                this.requestBody = null;                   // empty
                                this.requestHeaders.remove("Content-Length");
                                this.requestHeaders.remove("Content-Type");
                                this.requestHeaders.remove("Content-Encoding");
                                this.requestHeaders.remove("Transfer-Encoding");
                            }

                            // Send Request with Get method
                            nextResponse = this.sendRequest(next, null);
                            // A redirect target that asks for authentication gets the same single
                            // retry as the first request, here for GET or HEAD alike.
                            if (nextResponse.statusCode == 401)
                            {
                                Authenticator authenticator = new Authenticator(null, null);
                                String auth = authenticator.createAuthorization(nextResponse);
                                if (!auth.isEmpty())
                                {
                                    nextResponse = this.sendRequest(next, auth);
                                }
                            }
                        }
                    }
                }
            }

            // the redirect was not followed
            if (nextResponse == null)
            {
                // Reached for a 307 with another method, a missing Location, a change of scheme or
                // the same URL; the redirect response is returned.
                break;
            }

            // Carry the new status, count the hop and move to the URL sendRequest recorded in the
            // response, which is next, so a later relative Location resolves against it.
            statusCode = nextResponse.statusCode;
            this.redirectCount++;
            response = nextResponse;
            url = nextResponse.url;
        }

        // return
        return response;
    }

    /**
     * Sends one request and returns its parsed response without following redirects; auth, when
     * non-empty, is written as the Authorization header. The socket in this.socket is reused if
     * set. Otherwise HTTPS through a proxy goes over a CONNECT tunnel, direct HTTPS over a new TLS
     * socket, HTTP through a proxy over a new proxy socket with an absolute request URL, and
     * direct HTTP over a new socket. Except when a CONNECT fails, the socket used is stored for
     * the next call.
     */
    public final HttpResponse sendRequest(URL url, String auth) throws IOException
    {
        boolean requestSecure = false;
        Socket requestSocket = null;
        // Local copies of the shared connections; new ones are written back to the fields only
        // once established.
        Socket requestTunnelSocket = this.tunnelSocket;
        Socket requestSock = this.socket;
        RequestBuilder request = this.requestBuilder;

        // check url
        if ("https".equals(url.getProtocol()))
        {
            // https
            requestSecure = true;
        }
        else if ("http".equals(url.getProtocol()))
        {
            // http
            requestSecure = false;
        }
        else
        {
            // The presence of a protocol that the device is not supported
            throw new IOException("Unsupported URL Protocol");
        }

        // get hosts
        String hostname = url.getHost();

        // select proxy
        Proxy reqProxy = this.selectProxy(url);

        // if method is null or empty, then set default method
        if (this.method == null || this.method.isEmpty())
        {
            // The chosen method is stored in the field, so it lasts for later requests and
            // redirects on this instance; a body with no method gives POST.
            if (this.requestBody != null)
            {
                this.method = "POST";
            }
            else
            {
                this.method = "GET";
            }
        }

        // percent-encode non-ASCII bytes and spaces of the url
        ByteArrayOutputStream request_os = new ByteArrayOutputStream();
        ByteArrayOutputStream url_os = new ByteArrayOutputStream();
        byte[] urlBytes = url.toString().getBytes("UTF-8");
        byte[] spaceBytes = "%20".getBytes("UTF-8");

        // check urlBytes
        for (int i = 0; i < urlBytes.length; i++)
        {
            // collect non-ASCII bytes
            if (urlBytes[i] < 0)
            {
                url_os.write(urlBytes[i]);
                continue;
            }

            // The first ASCII byte after a non-ASCII run flushes that run before the byte itself
            // is written, which keeps the original order.
            if (url_os.size() > 0)
            {
                // encode
                String result = URLEncoder.encode(url_os.toString(), "UTF-8");
                byte[] bytes = result.getBytes("UTF-8");

                // write encoded
                request_os.write(bytes, 0, bytes.length);
                url_os.reset();
            }

            // check space ' '
            if (urlBytes[i] == 0x20)
            {
                // %20
                request_os.write(spaceBytes, 0, spaceBytes.length);
            }
            else
            {
                // write
                request_os.write(urlBytes[i]);
            }
        }

        // Flushes a run that reaches the end of the URL, which the loop alone never writes.
        if (url_os.size() > 0)
        {
            // encode the trailing bytes
            String result = URLEncoder.encode(url_os.toString(), "UTF-8");
            byte[] bytes = result.getBytes("UTF-8");
            request_os.write(bytes, 0, bytes.length);
            url_os.reset();
        }

        // request url
        URL requestUrl = new URL(request_os.toString("UTF-8"));

        // get Header Data
        byte[] requestHeader = null;
        // A plain HTTP proxy needs the absolute URL in the request line. HTTPS through a proxy
        // runs inside a tunnel and, like direct requests, sends the path with the query passed
        // separately, and an empty path is sent as /.
        if (requestSecure == false && reqProxy != null)
        {
            // plain http through a proxy - use the absolute url
            requestHeader = this.requestBuilder.requestLine(this.method, requestUrl.toExternalForm(), null);
        }
        else
        {
            // socket path
            if (requestUrl.getPath().isEmpty())
            {
                // get header: /
                requestHeader = this.requestBuilder.requestLine(this.method, "/", requestUrl.getQuery());
            }
            else
            {
                // get header: path
                requestHeader = this.requestBuilder.requestLine(this.method, requestUrl.getPath(), requestUrl.getQuery());
            }
        }

        // request headers
        String key = null;
        HashMap<String, String> headers = this.requestHeaders; // keep request headers

        // connect socket
        int port = 0;
        // A new connection is opened only when none is kept; a kept socket skips all proxy, TLS
        // and SNI setup.
        if (requestSock == null)
        {
            // https?
            if (requestSecure == true)
            {
                SSLSocket requestSSLSock = null;
                SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                // A tunnel still open from an earlier call is reused without a new CONNECT. A
                // fresh TLS layer is created over it with autoClose true, so closing the TLS
                // socket also closes the tunnel.
                if (reqProxy != null)
                {
                    // check tunnelsocket
                    if (requestTunnelSocket == null || requestTunnelSocket.isClosed())
                    {
                        // create socket
                        requestTunnelSocket = new Socket();

                        // connect to proxy host
                        InetSocketAddress proxyAddress = null;
                        // isDirectConnection being true here means the proxy came from the
                        // ProxySelector, so the address that selectProxy just stored is used;
                        // otherwise the fixed proxy is used.
                        if (this.isDirectConnection())
                        {
                            // auto check
                            proxyAddress = new InetSocketAddress(this.resolvedProxyHost, this.resolvedProxyPort);
                        }
                        else
                        {
                            proxyAddress = new InetSocketAddress(this.proxyHost, this.proxyPort);
                        }

                        // try connect
                        requestTunnelSocket.connect(proxyAddress, this.connectTimeout);

                        // setSoTimeout
                        requestTunnelSocket.setSoTimeout(this.readTimeout);

                        // out stream
                        OutputStream tunnel_os = requestTunnelSocket.getOutputStream();

                        // connect header
                        byte[] header = request.connectLine(url.getPort() > 0 ? url.getPort() : 443, hostname);
                        // The CONNECT request is built by connectLine from the target port (443
                        // when the URL has none) and the host, then followed by a Host header and
                        // the empty line that ends the headers.
                        tunnel_os.write(header);

                        // write host
                        byte[] httpURL = RequestBuilder.hostHeader(hostname);
                        tunnel_os.write(httpURL);

                        byte[] end = "\r\n".getBytes();
                        tunnel_os.write(end);
                        tunnel_os.flush();

                        // read the response
                        HttpResponse httpResponse = HttpConnection.readResponse(requestTunnelSocket.getInputStream());

                        // set url
                        httpResponse.url = url;
                        httpResponse.method = "CONNECT";
                        httpResponse.secure = true;

                        // check response
                        switch (httpResponse.statusCode)
                        {
                            case HttpURLConnection.HTTP_OK:
                                break;

                            // On 407 the proxy credentials produce a Proxy-Authorization value,
                            // which is kept in the field so that later requests send it too. The
                            // old connection is closed, and CONNECT is sent again with that header
                            // on a new one. Any other status falls through to the check below.
                            case HttpURLConnection.HTTP_PROXY_AUTH:
                                Authenticator authenticator = new Authenticator(this.proxyUser, this.proxyPassword);
                                this.proxyAuthorization = authenticator.createAuthorization(httpResponse);

                                // resend user auth
                                tunnel_os.flush();
                                tunnel_os.close();
                                requestTunnelSocket.close();

                                // connect proxy
                                // create socket
                                requestTunnelSocket = null;
                                requestTunnelSocket = new Socket((this.isDirectConnection() ? this.resolvedProxyHost : this.proxyHost), (this.isDirectConnection() ? this.resolvedProxyPort : this.proxyPort));

                                // out stream
                                tunnel_os = requestTunnelSocket.getOutputStream();

                                // connect header
                                header = request.connectLine(url.getPort() > 0 ? url.getPort() : 443, hostname);
                                tunnel_os.write(header);

                                // write host
                                byte[] httpURLHost = RequestBuilder.hostHeader(hostname);
                                tunnel_os.write(httpURLHost);

                                // Proxy Authorization
                                byte[] setHeader = RequestBuilder.header("Proxy-Authorization", this.proxyAuthorization);
                                tunnel_os.write(setHeader);

                                // headers
                                end = "\r\n".getBytes();
                                tunnel_os.write(end);
                                tunnel_os.flush();

                                // read the response
                                httpResponse = HttpConnection.readResponse(requestTunnelSocket.getInputStream());
                                break;
                        }

                        // Our tunnelSocket connect fail
                        if (httpResponse.statusCode != HttpURLConnection.HTTP_OK)
                        {
                            // keep no tunnel that was not established
                            this.tunnelSocket = null;
                            // A failed CONNECT, including a second 407, returns the proxy's reply
                            // as the result. The tunnel is not stored, so the next call starts
                            // over.
                            return httpResponse;
                        }
                    }

                    // init sock
                    port = (url.getPort() > 0 ? url.getPort() : 443);
                    // Passing hostname gives the TLS layer the requested host rather than the
                    // proxy.
                    requestSSLSock = (SSLSocket)factory.createSocket(requestTunnelSocket, hostname, port, true);

                    // set socket
                    this.tunnelSocket = requestTunnelSocket;
                }
                else
                {
                    // resolve hostname
                    port = (url.getPort() > 0 ? url.getPort() : 443);
                    // Direct TLS: building the address resolves the host name, and connect applies
                    // connectTimeout.
                    InetSocketAddress address = new InetSocketAddress(hostname, port);

                    // init ssl socket
                    requestSSLSock = (SSLSocket)factory.createSocket();

                    // connect host
                    requestSSLSock.connect(address, this.connectTimeout);
                }

                // set SNI host name
                if (requestSSLSock != null)
                {
                    SSLSocket sock = requestSSLSock;
                    String host = url.getHost();

                    // SNI tells the server which host's certificate to present. From Android R the
                    // standard SSLParameters API is used. Older versions try a setHostname method
                    // by reflection, and if the socket class has none, the handshake goes ahead
                    // without SNI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        SSLParameters sslParams = sock.getSSLParameters();

                        List<SNIServerName> serverNames = new ArrayList<>(1);
                        SNIHostName sniHostName = new SNIHostName(host);
                        serverNames.add(sniHostName);

                        sslParams.setServerNames(serverNames);
                        sock.setSSLParameters(sslParams);
                    }
                    else
                    {
                        try
                        {
                            Method setHostname = sock.getClass().getMethod("setHostname", String.class);
                            setHostname.invoke(sock, host);
                        }
                        catch (Exception ignored)
                        {
                            // ignored
                        }
                    }
                }

                // check ssl protocols
                SSLSocket socket = (SSLSocket)requestSSLSock;

                // get protocols
                String[] protocols = socket.getEnabledProtocols();
                // Removes SSLv3 from the enabled protocols when present, so [SSLv3, TLSv1.2]
                // becomes [TLSv1.2]; otherwise the same list is set back unchanged.
                ArrayList<String> ciphersArray = new ArrayList<String>(Arrays.asList(protocols));

                // check SSLv3
                if (ciphersArray.contains("SSLv3"))
                {
                    ciphersArray.remove("SSLv3");
                    protocols = ciphersArray.toArray(new String[0]);
                }

                // reset
                socket.setEnabledProtocols(protocols);

                // check the certificate against the requested host
                socket.startHandshake();
                // The explicit handshake makes handshake errors surface here and gives a session
                // to verify before any request bytes are written. A certificate that does not
                // match the requested host closes the socket and fails the call.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, socket.getSession()))
                {
                    socket.close();
                    throw new IOException("Certificate does not match host " + hostname);
                }

                requestSocket = requestSSLSock; // Success!!
            }
            else
            {
                // have proxy?
                if (reqProxy != null)
                {
                    // Plain HTTP through a proxy opens a new proxy connection and returns from
                    // this branch. It writes the absolute-URL request line built above, then the
                    // Host line, the stored headers, the blank line and the body.
                    Socket proxySocket = new Socket();
                    InetSocketAddress proxyAddress = null;
                    if (this.isDirectConnection())
                    {
                        // auto check
                        proxyAddress = new InetSocketAddress(this.resolvedProxyHost, this.resolvedProxyPort);
                    }
                    else
                    {
                        proxyAddress = new InetSocketAddress(this.proxyHost, this.proxyPort);
                    }

                    // try connect
                    proxySocket.connect(proxyAddress, this.connectTimeout);
                    proxySocket.setSoTimeout(this.readTimeout);

                    // out stream
                    OutputStream tunnel_os = proxySocket.getOutputStream();

                    // write header
                    tunnel_os.write(requestHeader);

                    // host header
                    byte[] httpURL = RequestBuilder.hostHeader(hostname);
                    tunnel_os.write(httpURL);

                    // write request headers
                    for (int i = 0; i < headers.size(); i++)
                    {
                        // keySet().toArray() is rebuilt on each pass; the map is not changed in
                        // the loop, so index i names a different key each time.
                        key = (String)(headers.keySet().toArray())[i];
                        byte[] setHeader = RequestBuilder.header(key, headers.get(key));
                        tunnel_os.write(setHeader);
                    }

                    // headers
                    byte[] end = "\r\n".getBytes();
                    tunnel_os.write(end);

                    // write request body
                    writeUploadBody(tunnel_os);

                    // read the response
                    HttpResponse httpResponse = HttpConnection.readResponse(proxySocket.getInputStream());

                    // set
                    httpResponse.url = url;
                    // The socket is kept in this.socket, so the next call reuses this proxy
                    // connection through the shared path below instead of this branch.
                    httpResponse.method = this.method;
                    httpResponse.secure = false;

                    // set socket
                    this.socket = proxySocket;

                    // return
                    return httpResponse;
                }
                else
                {
                    // init
                    requestSocket = new Socket();

                    // try connect
                    InetSocketAddress address = new InetSocketAddress(hostname, (url.getPort() > 0 ? url.getPort() : 80));
                    // Direct HTTP connects to port 80 unless the URL gives one.
                    requestSocket.connect(address, this.connectTimeout);
                }
            }
        }
        else
        {
            // requestSock is not null
            requestSocket = requestSock;
        }

        // setSoTimeout
        requestSocket.setSoTimeout(this.readTimeout);

        // get outputStream
        OutputStream os = requestSocket.getOutputStream();

        // write Request header
        os.write(requestHeader);

        // host header
        byte[] httpURL = RequestBuilder.hostHeader(hostname);
        // Host comes right after the request line, followed by the stored headers in HashMap
        // order.
        os.write(httpURL);

        // write request headers
        for (int i = 0; i < headers.size(); i++)
        {
            key = (String)(headers.keySet().toArray())[i];
            byte[] setHeader = RequestBuilder.header(key, headers.get(key));
            os.write(setHeader);
        }

        // proxy-authorization
        if (this.proxyAuthorization == null || this.proxyAuthorization.isEmpty())
        {
            // not set
        }
        else
        {
            // set Proxy-Authorization
            byte[] proAuth = RequestBuilder.header("Proxy-Authorization", this.proxyAuthorization);
            // A Proxy-Authorization value from an earlier CONNECT 407 is repeated on each request
            // written here.
            os.write(proAuth);
        }

        // check user auth
        if (auth != null && !auth.isEmpty())
        {
            // use
            byte[] userAuth = RequestBuilder.header("Authorization", auth);
            // Set on execute's retry after a 401; null or empty leaves the header out.
            os.write(userAuth);
        }

        // headers
        byte[] end = "\r\n".getBytes();
        // The empty line ends the header block, and the body, if any, follows right after it.
        os.write(end);

        // write request body
        this.writeUploadBody(os);

        // write output
        os.flush();

        // read the response
        HttpResponse httpResponse = HttpConnection.readResponse(requestSocket.getInputStream());

        // set
        httpResponse.url = url;
        // The response records the URL as passed in, before percent-encoding, and the method
        // actually used; execute reads url to continue the redirect chain.
        httpResponse.method = this.method;
        httpResponse.secure = requestSecure;

        // set
        this.socket = requestSocket;
        this.requestBuilder = request;

        // return
        return httpResponse;
    }

    // reads status line, headers and body of a response
    public static HttpResponse readResponse(InputStream is) throws IOException
    {
        // check input
        if (is == null)
        {
            throw new IOException("No Data Received.");
        }

        // response
        HttpResponse httpResponse = new HttpResponse();
        httpResponse.statusCode = 0;
        httpResponse.headers = new HashMap<String, String>(100 + 34);

        // offsets of the line ends
        int[] postIndex = new int[100 + 34];

        // endChars endstream
        byte[] endChars = new byte[]{'\r', '\n', '\r', '\n'}; // Response header ending
        // Headers are read one byte at a time up to and including the first CRLF CRLF, so the
        // stream is left at the first body byte and nothing beyond the header block is consumed.
        int endIndex = 0; // Header ending detection index

        // the last four bytes read
        int[] endList = new int[4];
        ByteArrayOutputStream header_os = new ByteArrayOutputStream();
        // The first four bytes fill endList in order. After that, endList is a ring of the last
        // four bytes, with iscount pointing at the oldest.
        while (true)
        {
            // check endcount
            if (endIndex >= 4)
            {
                // position in the ring of the last four bytes
                int iscount = 0;

                // LOOP
                while (true)
                {
                    boolean breakLoop = false;
                    // Compares CR LF CR LF against the ring starting from its oldest byte. For
                    // "HTTP/1.1 200 OK\r\n\r\n", the last four bytes read are CR LF CR LF in
                    // order, so reading stops. The check runs before the first ring read, which
                    // catches a block of exactly four bytes.
                    for (int i = 0; i < endChars.length; i++)
                    {
                        // stop at the first mismatch
                        if (endChars[i] != endList[(i + iscount) % endChars.length])
                        {
                            break;
                        }

                        // reached the count
                        if (i == (endChars.length - 1))
                        {
                            // set flag
                            breakLoop = true;

                            break;
                        }
                    }

                    if (breakLoop == true)
                    {
                        break;
                    }

                    // read the bytes
                    endList[iscount] = is.read();

                    // check -1
                    if (endList[iscount] == -1)
                    {
                        // End of stream also stops reading, and whatever was read is parsed as the
                        // header block.
                        break;
                    }

                    // write stream
                    header_os.write(endList[iscount]);

                    // check
                    iscount = (iscount + 1) % endChars.length;
                }

                // get header bytes
                break;
            }

            // read the bytes
            endList[endIndex] = is.read();

            // check -1
            if (endList[endIndex] == -1)
            {
                break;
            }

            // write stream
            header_os.write(endList[endIndex]);

            // next position
            endIndex++;
        }

        // get bytes
        byte[] val = header_os.toByteArray();

        // Label :: 1, a line starting with HT (0x9) or SP (0x20) continues the previous header: drop the CRLF before it, HT becomes SP
        for (int i = 0; i < val.length; i++)
        {
            // The dropped CRLF bytes are marked with -1 here and removed in the next pass.
            // Example: "X: a\r\n\tb\r\n" becomes "X: a b\r\n".
            byte c = val[i];

            // Check is 0x9
            if ((c == 0x9) && (i >= 2) && (val[i - 2] == 0xd) && (val[i - 1] == 0xa))
            {
                val[i] = 0x20;
                val[i - 2] = (byte)-1;
                val[i - 1] = (byte)-1;
                continue;
            }

            // Check 0x20
            if ((c == 0x20) && (i >= 2) && (val[i - 2] == 0xd) && (val[i - 1] == 0xa))
            {
                val[i - 2] = (byte)-1;
                val[i - 1] = (byte)-1;
                continue;
            }
        }

        // byte len
        int len = val.length;

        // LABEL :: 2, find the line breaks - to remove -1 and mark the line breaks
        int postCount = 1;
        // Copies every byte except the -1 markers and records in postIndex the offset just after
        // each LF. postIndex[0] stays 0, so line k spans postIndex[k] to postIndex[k+1]. Example:
        // "HTTP/1.1 200 OK\r\nA: b\r\n\r\n" gives offsets 0, 17, 23, 25.
        byte[] array = new byte[len]; // new array
        int writeCount = 0;
        for (int i = 0; i < len; i++)
        {
            // check byte
            if (val[i] == (byte)-1)
            {
                continue;
            }

            // remove bytes
            array[writeCount] = val[i];

            // next
            writeCount++;

            // check return
            if (val[i] == 0xa)
            {
                // grow the offsets when needed
                if (postCount >= postIndex.length)
                {
                    // Doubles the offset table when a response has more lines than it holds;
                    // unused entries stay 0, which the header loop treats as the end.
                    postIndex = Arrays.copyOf(postIndex, postIndex.length * 2);
                }

                // set count
                postIndex[postCount] = writeCount;

                // next Count
                postCount++;
            }
        }

        // Label :: 3, status line
        String retStatusCode = ""; // Return State
        {
            // count string
            String result = "";
            // The status line is the first line, and the code is the first space-separated word
            // after the version. Example: "HTTP/1.1 200 OK\r\n" yields version HTTP/1.1, then "200
            // OK" and status 200, while "HTTP/1.1 204\r\n" has no reason phrase and parses 204
            // directly.
            result = new String(array, postIndex[0], postIndex[1] - postIndex[0]);

            // get code index
            int httpversionEndIndex = result.indexOf(' ');

            // HTTP Version: HTTP/1.1
            String httpversion = result.substring(0, httpversionEndIndex);
            // status code and reason
            retStatusCode = result.substring(httpversion.length()).trim();

            // get new code
            String code = retStatusCode;
            if (retStatusCode.contains(" "))
            {
                // replace
                retStatusCode = retStatusCode.substring(0, retStatusCode.indexOf(' '));

                // status code
                httpResponse.statusCode = Integer.parseInt(retStatusCode);

                // reason phrase, not kept
                String reason = code.substring(retStatusCode.length());
            }
            else
            {
                httpResponse.statusCode = Integer.parseInt(retStatusCode);
            }
        }

        // Label :: 4, processing of header attribute
        int contentlen = 0;
        // Header lines start at offset index 1, so i runs from 2 to pair each offset with the one
        // before it. The first 0 offset ends the lines, and the blank line closing the headers is
        // skipped.
        for (int i = 2; i < postIndex.length; i++)
        {
            // index
            if (postIndex[i] == 0)
            {
                // no more lines
                break;
            }
            String result = new String(array, postIndex[i - 1], postIndex[i] - postIndex[i - 1]);
            if (result.trim().isEmpty()) // Empty rows, ignore
            {
                continue;
            }

            String headerr = result.substring(0, result.indexOf(":")).trim(); // Head part
            String value = result.substring(headerr.length() + 1).trim(); // then the rest is the value section, also delete the spaces at both ends

            // map check
            if (headerr.equalsIgnoreCase("Content-Encoding"))
            {
                // assign string
                httpResponse.contentEncoding = value;
            }
            // check content-type
            else if (headerr.equalsIgnoreCase("Content-Type"))
            {
                // assign string
                httpResponse.contentType = value;
            }
            // check content-length field
            else if (headerr.equalsIgnoreCase("Content-Length"))
            {
                // Content-Length
                contentlen = Integer.parseInt(value);

                // set contentLength
                httpResponse.contentLength = contentlen;
            }

            // upperCase and put header
            headerr = headerr.toUpperCase(Locale.ROOT);

            // check exists
            if (httpResponse.headers.containsKey(headerr))
            {
                // Remove the original
                httpResponse.headers.remove(headerr);
            }

            // Add it
            httpResponse.headers.put(headerr, value);
        }

        // check chunked
        if ("chunked".equalsIgnoreCase(httpResponse.getHeader("Transfer-Encoding")))
        {
            // 401/407: read the whole body
            if (retStatusCode.contentEquals(Integer.toString(401)) || retStatusCode.contentEquals(Integer.toString(407)))
            {
                // init response
                ByteArrayOutputStream data_os = new ByteArrayOutputStream();
                // 401 and 407 bodies are read fully into memory, which leaves the stream past them
                // so the retry in execute can reuse the same connection. Other statuses get a
                // stream that decodes chunks as the caller reads. Reading stops once a read
                // returns no data.
                ChunkedInputStream chunkedInput = new ChunkedInputStream(is);

                int read_count = 0;
                byte[] buf = new byte[16 * 1024];
                do
                {
                    // read
                    read_count = chunkedInput.read(buf, 0, buf.length);

                    // check
                    if (read_count > 0)
                    {
                        // write buf
                        data_os.write(buf, 0, read_count);
                    }
                } while (read_count > 0);

                // set body
                httpResponse.body = new ByteArrayInputStream(data_os.toByteArray());
            }
            else
            {
                // streaming processing, without waiting for the completion of network data
                httpResponse.body = new ChunkedInputStream(is);
            }
        }
        else
        {
            // 401/407: read the whole body
            if (retStatusCode.contentEquals(Integer.toString(401)) || retStatusCode.contentEquals(Integer.toString(407)))
            {
                // init response
                ByteArrayOutputStream data_os = new ByteArrayOutputStream();

                // get all buffer
                byte[] dataBuf = null;
                int read_count = 0;
                // Without chunked encoding, a 401/407 body is read only up to Content-Length; with
                // no length or a length of zero, nothing is read and the body is empty. Example: a
                // length of 40000 is read in pieces of at most 16384 bytes until 40000 are in or
                // the stream ends.
                if (contentlen > 0)
                {
                    // get buffer
                    dataBuf = new byte[Math.min(contentlen, 16 * 1024)];

                    // read data
                    int totalRead = 0;
                    do
                    {
                        // read
                        read_count = is.read(dataBuf, 0, Math.min(dataBuf.length, contentlen - totalRead));

                        // check count
                        if (read_count <= 0)
                        {
                            break;
                        }
                        totalRead += read_count;

                        // write buf
                        data_os.write(dataBuf, 0, read_count);
                    } while (totalRead < contentlen);
                }

                // set body
                httpResponse.body = new ByteArrayInputStream(data_os.toByteArray());
            }
            else
            {
                // body limited to Content-Length
                LimitedInputStream limitBody = new LimitedInputStream();
                // Example: Content-Length 512 gives a limit of 512, a 304 without the header gives
                // 0, and a 200 without it gives Integer.MAX_VALUE.
                limitBody.position = 0;
                // Without Content-Length the body runs until the server closes, but 204 and 304 have none.
                limitBody.limit = httpResponse.getHeader("Content-Length") != null || httpResponse.statusCode == 204 || httpResponse.statusCode == 304 ? contentlen : Integer.MAX_VALUE;
                limitBody.source = is;
                // streaming processing, without waiting for the completion of network data
                httpResponse.body = limitBody;
            }
        }

        // return http response
        return httpResponse;
    }

    public final void setUploadId(int uploadId)
    {
        this.uploadId = uploadId;
    }

    /**
     * True when no fixed proxy is configured, that is, when proxyHost is null or empty or
     * proxyPort is not positive; selectProxy then asks the ProxySelector. Example: host "p" with
     * port 0 counts as direct.
     */
    public final boolean isDirectConnection()
    {
        return (this.proxyHost == null || this.proxyHost.isEmpty() || this.proxyPort <= 0);
    }

    /**
     * Streams requestBody to out in reads of up to 128 KiB until read returns -1, reporting the
     * running total against the Content-Length value. The header must exist under the exact key
     * "Content-Length" and be numeric; without it, parseLong throws NumberFormatException before
     * anything is written. Example: a 307200-byte body read in full buffers gives 131072, 131072
     * and 45056 bytes, reported as 131072, 262144 and 307200 of 307200.
     */
    public final void writeUploadBody(OutputStream out) throws IOException
    {
        // output request body
        if (this.requestBody != null)
        {
            // check content-length
            String ctLength = this.requestHeaders.get("Content-Length");
            long uploadCount = 0L, tolen = Long.parseLong(ctLength);
            int buffer_size = 128 * 1024;
            byte[] buf = new byte[buffer_size];
            int len = 0;

            // data
            InputStream rs = this.requestBody;
            UploadListener listener = this.uploadListener; // notifyUploadProgress
            CancelSignal cancelSignal = this.cancelSignal;
            int ub = this.uploadId; // uploadId
            do
            {
                // check CB
                if (cancelSignal != null)
                {
                    // check cancel
                    if (cancelSignal.isCancelled())
                    {
                        // interrupted
                        cancelSignal.interruptOperation();

                        // Cancellation is checked before each read, so a cancel raised during a
                        // write takes effect before the next buffer; interruptOperation runs
                        // before the IOException aborts the request.
                        throw new IOException("detect isCancelled");
                    }
                }

                // read
                len = rs.read(buf);
                // A read of 0 writes nothing and the loop continues; only -1 ends it.
                if (len > 0)
                {
                    // write
                    out.write(buf, 0, len);
                    uploadCount += len; // add total

                    // NotifyUploadProgress
                    if (listener != null)
                    {
                        listener.notifyUploadProgress(ub, uploadCount, tolen);
                    }
                }

                // check interrupt
                try
                {
                    // The 1 ms sleep gives every pass a point where a thread interrupt is noticed.
                    // The InterruptedException clears the interrupt flag and is turned into
                    // interruptOperation plus an IOException.
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    if (cancelSignal != null)
                    {
                        // interrupted
                        cancelSignal.interruptOperation();
                    }

                    throw new IOException("detect InterruptedException");
                }

            } while (len >= 0);
        }
    }

}
