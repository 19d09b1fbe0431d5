package com.melrodor.verdi.rdf;

import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.rdf.jena.JenaAdapter;
import com.melrodor.verdi.rdf.jena.JenaInMemoryAdapter;
import com.melrodor.verdi.rdf.rdf4j.RDF4JAdapter;
import com.melrodor.verdi.util.Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class that creates connected RDFAdapters for an RDFAdapterType
 */
public class RDFAdapterFactory {

    private static final Logger logger = LoggerFactory.getLogger(RDFAdapterFactory.class);

    /**
     * Gets an RDFAdapter for a supported RDFAdapterType
     *
     * @param type   RDFAdapterType of the RDFAdapter to be retrieved
     * @param config Verdi configuration for connecting to the RDF triplestore
     * @return connected RDFAdapter, or null for an unsupported type
     * @throws RDFConnectionException when connection to triplestore is either invalid or a server is down within the configuration
     */
    public static RDFAdapter getRDFAdapter(RDFAdapterType type, Configuration config) throws RDFConnectionException {

        // Every case connects before returning, so callers never receive an unconnected adapter. A
        // null type throws NullPointerException.
        switch (type) {

            case JENA:
                // Declared in the first case, this variable stays in scope for the later cases of
                // the same switch block.
                RDFAdapter adapter = new JenaAdapter(config);
                adapter.connect();
                return adapter;

            case JENAInMemory:
                adapter = new JenaInMemoryAdapter(config);
                adapter.connect();
                return adapter;

            case RDF4J:
                adapter = new RDF4JAdapter(config);
                adapter.connect();
                return adapter;

            // Null is returned for any type without a case.
            default:
                return null;
        }
    }
}
