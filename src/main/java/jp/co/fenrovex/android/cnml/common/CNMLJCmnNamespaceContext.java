package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * This class manages namespace used in XML and supplies it.
 */
public class CNMLJCmnNamespaceContext implements NamespaceContext {

    //---------------------------------------------
    // member definition
    //---------------------------------------------
    /**
     * Prefix and namespace are stored.
     */
    @NonNull
    private final HashMap<String, String> mPrefixToUri;

    /**
     * Namespace and prefix are stored.
     */
    @NonNull
    private final HashMap<String, String> mUriToPrefix;

    //---------------------------------------------
    // method definition
    //---------------------------------------------
    /**
     * Constructor
     */
    public CNMLJCmnNamespaceContext() {
        // The two maps mirror each other, so any binding must be added to both. Only the xml
        // prefix is ever registered.
        this.mPrefixToUri = new HashMap<>();

        this.mUriToPrefix = new HashMap<>();

        // The xml prefix has a fixed binding to the XML namespace.
        this.mPrefixToUri.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
        this.mUriToPrefix.put(XMLConstants.XML_NS_URI, XMLConstants.XML_NS_PREFIX);
    }

    /**
     * Get namespace from prefix.
     * @param prefix = prefix to be searched
     * @return corresponding namespace
     */
    @Override
    @Nullable
    public String getNamespaceURI(@Nullable final String prefix) {
        // An unknown prefix gives null.
        String result = null;

        if (prefix == null) {
            // A null argument is rejected, as the NamespaceContext interface requires.
            throw new IllegalArgumentException();
        } else if (this.mPrefixToUri.containsKey(prefix)) {
            result = this.mPrefixToUri.get(prefix);
        }
        return result;
    }

    /**
     * Get prefix from namespace.
     * @param namespaceUri = namespace to be searched
     * @return corresponding prefix
     */
    @Override
    @Nullable
    public String getPrefix(@Nullable final String namespaceUri) {
        String result = null;

        if (namespaceUri == null) {
            throw new IllegalArgumentException();
        } else if (this.mUriToPrefix.containsKey(namespaceUri)) {
            result = this.mUriToPrefix.get(namespaceUri);
        }
        return result;
    }

    /**
     * Get prefixes from namespace.
     * @param namespaceUri = namespace to be searched
     * @return iterator of corresponding prefix
     */
    @Override
    @Nullable
    public Iterator<String> getPrefixes(@Nullable final String namespaceUri) {
        // The reverse map holds one prefix per namespace, so the iterator yields at most one item.
        // A null namespace throws from getPrefix.
        final String str = getPrefix(namespaceUri);
        final ArrayList<String> toReturn = new ArrayList<>();

        if (str != null) {
            toReturn.add(str);
        }

        return toReturn.iterator();
    }
}
