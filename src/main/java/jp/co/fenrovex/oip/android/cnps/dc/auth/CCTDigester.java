/*
 * Builds HTTP Digest authorization headers as an Apache HttpClient auth scheme. processChallenge,
 * through the base class and parseChallenge, stores the challenge parameters in one shared map.
 * authenticate then adds the credentials, the request method and URI and the request headers to
 * that map. It validates the result, picks the hash algorithm and qop, adds nc and a cnonce,
 * hashes the response and emits the header. The map and the completion flags persist across calls,
 * so one instance follows a whole challenge-response exchange. After a success, a new challenge
 * must carry stale=true or the instance refuses to authenticate again.
 */
package jp.co.fenrovex.oip.android.cnps.dc.auth;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpRequest;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.impl.auth.AuthSchemeBase;
import org.apache.http.impl.auth.UnsupportedDigestAlgorithmException;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BufferedHeader;
import org.apache.http.message.HeaderValueParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * デジスト形式の認証用の構成
 **/
public class CCTDigester extends AuthSchemeBase {
    /**
     * Sent unchanged as nc in every response header this class builds.
     */
    private static String nonceCount = "00000001";
    /**
     * Set once a response header has been built; isComplete and processChallenge use it to tell a
     * first challenge from a repeated one.
     */
    private boolean _isComplete = false;
    /**
     * Set when a challenge arrives after completion without stale=true; from then on authenticate
     * throws for this instance.
     */
    private boolean _isStaleUnspecified = false;
    /**
     * Chosen by checkHeaderValues and read by createMessageDigest, so no hashing may happen before
     * validation has run.
     */
    private String _hashingAlgorithm = null;

    /**
     * Holds challenge parameters, credentials, request line values, request headers and the
     * generated nc and cnonce, all under lowercase keys; a later put replaces any earlier value
     * with the same key.
     */
    private Map _headerValues = new HashMap();

    /**
     * Validates the merged map and fixes algorithm and qop. A missing uri, realm or nonce throws
     * IllegalStateException, an absent or unsupported algorithm throws
     * UnsupportedDigestAlgorithmException, and a missing or unusable qop throws
     * MalformedChallengeException.
     */
    private void checkHeaderValues() throws MalformedChallengeException {
        if (_headerValues.get("uri") == null) {
            throw new IllegalStateException("URI should not be null");
        }
        if (_headerValues.get("realm") == null) {
            throw new IllegalStateException("Realm should not be null");
        }
        if (_headerValues.get("nonce") == null) {
            throw new IllegalStateException("Nonce should not be null");
        }

        String algorithm = (String) _headerValues.get("algorithm");
        // Proxy challenges default to MD5 when no algorithm is named and also accept SHA-512,
        // while origin servers must name SHA-512. Matching ignores case and the challenge's own
        // spelling is stored, so sha-512 stays sha-512.
        if (isProxy()) {
            if (algorithm == null) {
                _hashingAlgorithm = "MD5";
            } else if (algorithm.equalsIgnoreCase("MD5") || algorithm.equalsIgnoreCase("SHA-512")) {
                _hashingAlgorithm = algorithm;
            } else {
                throw new UnsupportedDigestAlgorithmException("Unsupported digest algorithm: " + algorithm);
            }
        } else {
            if (algorithm == null) {
                throw new UnsupportedDigestAlgorithmException("No digest algorithm specified");
            } else if (algorithm.equalsIgnoreCase("SHA-512")) {
                _hashingAlgorithm = algorithm;
            } else {
                throw new UnsupportedDigestAlgorithmException("Unsupported digest algorithm: "
                        + algorithm);
            }
        }

        String qop = (String) _headerValues.get("qop");
        if (qop == null) {
            throw new MalformedChallengeException("No qop directive specified");
        }

        // Splits on commas with any surrounding spaces, so "auth-int, auth" becomes [auth-int,
        // auth]; the loop keeps the first entry equal to auth, ignoring case.
        List qopValues = Arrays.asList(qop.trim().split("\\s*,\\s*"));
        // Removing the raw list first means the null check below passes only if an auth entry was
        // put back.
        _headerValues.remove("qop");
        Iterator qopValuesIterator = qopValues.iterator();
        while (qopValuesIterator.hasNext()) {
            String tmpQop = (String) qopValuesIterator.next();
            if (tmpQop.equalsIgnoreCase("auth")) {
                _headerValues.put("qop", tmpQop);
                break;
            }
        }
        if (_headerValues.get("qop") == null) {
            throw new MalformedChallengeException("None of the qop methods are supported");
        }
    }

    /**
     * Computes the digest response
     * H(H(username:realm:password):nonce:nc:cnonce:qop:H(method:uri)), where each H is the hex
     * digest from encode using the chosen algorithm.
     */
    private String createAuthorizationHeader() {
        StringBuilder userHash = new StringBuilder();
        StringBuilder methodHash = new StringBuilder();
        StringBuilder responseHash = new StringBuilder();

        // A missing entry, such as an absent username, is appended as the text null.
        userHash.append((String) _headerValues.get("username")).append(":")
                .append((String) _headerValues.get("realm")).append(":")
                .append((String) _headerValues.get("password"));

        String hashUser = encode(userHash.toString());

        methodHash.append((String) _headerValues.get("method")).append(":")
                .append((String) _headerValues.get("uri"));

        String hashMethod = encode(methodHash.toString());

        responseHash.append(hashUser).append(":")
                .append((String) _headerValues.get("nonce")).append(":")
                .append((String) _headerValues.get("nc")).append(":")
                .append((String) _headerValues.get("cnonce")).append(":")
                .append((String) _headerValues.get("qop")).append(":")
                .append(hashMethod);

        return encode(responseHash.toString());
    }

    /**
     * Hashes the current time, formatted to the second in the default locale and time zone, so two
     * calls within the same second give the same cnonce.
     */
    private String createCnonce() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy MM dd HH mm ss z");
        Date d = new Date();
        String cnonce = sdf.format(d);
        return encode(cnonce);
    }

    /**
     * Any lookup failure is rethrown naming the challenge's algorithm value, which is null for a
     * proxy that defaulted to MD5.
     */
    private MessageDigest createMessageDigest() {
        try {
            MessageDigest digest = MessageDigest.getInstance(_hashingAlgorithm);
            return digest;
        } catch (Exception e) {
            throw new UnsupportedDigestAlgorithmException("Unsupported digest algorithm: " + (String) _headerValues.get("algorithm"));
        }
    }

    /**
     * Builds the header line, whose name depends on proxy mode; qop, nc and algorithm are written
     * unquoted and the other values quoted.
     */
    private Header createResponseHeader(String response) {
        CharArrayBuffer buffer = new CharArrayBuffer(128);
        if (isProxy()) {
            buffer.append("Proxy-Authorization");
        } else {
            buffer.append("Authorization");
        }
        buffer.append(": Digest ");
        buffer.append("username=\"");
        buffer.append((String) _headerValues.get("username"));
        buffer.append("\"");
        buffer.append(", realm=\"");
        buffer.append((String) _headerValues.get("realm"));
        buffer.append("\"");
        buffer.append(", nonce=\"");
        buffer.append((String) _headerValues.get("nonce"));
        buffer.append("\"");
        buffer.append(", uri=\"");
        buffer.append((String) _headerValues.get("uri"));
        buffer.append("\"");
        buffer.append(", response=\"");
        buffer.append(response);
        buffer.append("\"");

        buffer.append(", qop=");
        buffer.append((String) _headerValues.get("qop"));
        buffer.append(", nc=");
        buffer.append((String) _headerValues.get("nc"));
        buffer.append(", cnonce=\"");
        buffer.append((String) _headerValues.get("cnonce"));
        buffer.append("\"");

        buffer.append(", algorithm=");
        buffer.append(_hashingAlgorithm);
        // opaque is echoed only when the challenge supplied it.
        if (_headerValues.get("opaque") != null) {
            buffer.append(", opaque=\"");
            buffer.append((String) _headerValues.get("opaque"));
            buffer.append("\"");
        }
        // Marking completion here is what makes a later challenge without stale=true be rejected
        // in processChallenge.
        _isComplete = true;
        return new BufferedHeader(buffer);
    }

    /**
     * Returns the digest of the value's bytes, in the platform default charset, as lowercase hex
     * with two characters per byte.
     */
    private String encode(String value) {
        String hashedValue = "";
        try {
            MessageDigest digest = createMessageDigest();

            StringBuilder hexBuilder = new StringBuilder();
            byte[] byteArray = digest.digest(value.getBytes());
            for (int i = 0; i < byteArray.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
                // 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
                hexBuilder.append(Integer.toString((byteArray[i] & 0xFF) + 0x100, 16).substring(1));
            }
            hashedValue = hexBuilder.toString();
        } catch (UnsupportedDigestAlgorithmException e) {
            hashedValue = e.getMessage();
        }
        return hashedValue;
    }

    /**
     * Copies the credentials and request line into the map, then every request header under its
     * lowercase name; a header whose name equals a parameter key, such as realm, replaces the
     * challenge value.
     */
    private void parseHttpRequest(Credentials credentials, HttpRequest httpRequest) {
        _headerValues.put("username", credentials.getUserPrincipal().getName());
        _headerValues.put("password", credentials.getPassword());
        _headerValues.put("method", httpRequest.getRequestLine().getMethod());
        _headerValues.put("uri", httpRequest.getRequestLine().getUri());
        Header[] headers = httpRequest.getAllHeaders();
        int count = headers.length;
        for (int i = 0; i < count; i++) {
            Header header = headers[i];
            _headerValues.put(header.getName().toLowerCase(Locale.ENGLISH), header.getValue());
        }
    }

    /**
     * Order matters: parse the request data, validate (which sets algorithm and qop), add nc and
     * cnonce, then hash and build the header. Null credentials, a null request or an earlier stale
     * refusal throw before the map changes.
     */
    public Header authenticate(Credentials credentials, HttpRequest httpRequest) {
        if (credentials == null) {
            throw new IllegalArgumentException("Credentials should not be null");
        }
        if (httpRequest == null) {
            throw new IllegalArgumentException("HTTP request should not be null");
        }
        if (_isStaleUnspecified) {
            throw new IllegalArgumentException("Stale should not be null");
        }

        parseHttpRequest(credentials, httpRequest);

        // Challenge format problems reach callers as IllegalArgumentException carrying the
        // original message.
        try {
            checkHeaderValues();
        } catch (MalformedChallengeException e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        _headerValues.put("nc", CCTDigester.nonceCount);
        _headerValues.put("cnonce", createCnonce());

        return createResponseHeader(createAuthorizationHeader());
    }

    /**
     * Keys are stored lowercase, so this lookup ignores the caller's case.
     */
    public String getParameter(String name) {
        return (String) _headerValues.get(name.toLowerCase(Locale.ENGLISH));
    }

    public String getRealm() {
        return (String) _headerValues.get("realm");
    }

    public String getSchemeName() {
        return "digest";
    }

    /**
     * Reports false after a response if the latest challenge said stale=true in any case, letting
     * the client answer again with the new nonce; otherwise returns the completion flag.
     */
    public boolean isComplete() {
        return (_isComplete && _headerValues.get("stale") != null && ((String) _headerValues.get("stale")).equalsIgnoreCase("true")) ? false : _isComplete;
    }

    public boolean isConnectionBased() {
        return false;
    }

    /**
     * Parses the challenge's name=value elements into the map under lowercase names; a challenge
     * with no elements throws.
     */
    protected void parseChallenge(CharArrayBuffer buffer, int beginIndex, int endIndex) throws MalformedChallengeException {
        HeaderValueParser parser = BasicHeaderValueParser.DEFAULT;
        ParserCursor cursor = new ParserCursor(beginIndex, buffer.length());

        HeaderElement[] elements = parser.parseElements(buffer, cursor);
        if (elements.length == 0) {
            throw new MalformedChallengeException("Authentication challenge is empty");
        }
        // Clears stale first so a value from an earlier challenge cannot carry into this one.
        _headerValues.remove("stale");
        for (HeaderElement element : elements) {
            _headerValues.put(element.getName().toLowerCase(Locale.ENGLISH), element.getValue());
        }
    }

    /**
     * The base class parses the header and calls parseChallenge. If a response was already sent
     * and this challenge lacks stale=true, the instance is flagged so that authenticate will
     * refuse, and the challenge is rejected.
     */
    public void processChallenge(Header header) throws MalformedChallengeException {
        super.processChallenge(header);

        String stale = (String) _headerValues.get("stale");
        if (_isComplete && !"true".equalsIgnoreCase(stale)) {
            _isStaleUnspecified = true;
            throw new MalformedChallengeException("Stale should not be null");
        }
    }
}
