package com.melrodor.verdi.rdf;

import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.sparql.SPARQLExecution;
import com.melrodor.verdi.sparql.SPARQLQuery;
import com.melrodor.verdi.util.Configuration;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_WRITER_DIR_PATH;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_WRITER_ENABLED;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_WRITER_TYPE;

/**
 * Abstract class representing all RDFAdapters
 */
public abstract class RDFAdapter {

    protected Configuration config;
    protected Path writerDir;
    protected boolean writerEnabled = false;
    protected RDFWriterType writerType;
    private boolean initialized = false;
    private static final Logger logger = LoggerFactory.getLogger(RDFAdapter.class);

    /**
     * Basic constructor
     *
     * @param config configuration to make a connection
     */
    protected RDFAdapter(Configuration config) {

        this.config = config;

        // The assignment stores the parsed flag. Writer type and directory are read only when it
        // is true and otherwise stay null. Paths.get throws NullPointerException if the directory
        // property is absent.
        if (writerEnabled = Boolean.parseBoolean(config.getProperty(CFG_RDF_WRITER_ENABLED))) {
            writerType = RDFWriterType.fromString(config.getProperty(CFG_RDF_WRITER_TYPE));
            writerDir = Paths.get(config.getProperty(CFG_RDF_WRITER_DIR_PATH));
        }
    }

    /**
     * Prints the config file used to connect to a triplestore
     */
    public void printConfiguration() {
        config.list(System.out);
    }

    /**
     * Establishes the connection to the triplestore once; later calls do nothing
     *
     * @throws RDFConnectionException if a connection cannot be established with the triplestore
     */
    public void connect() throws RDFConnectionException {
        // Repeated calls are no-ops. The flag is set only after doConnect returns, so a failed
        // attempt leaves it false and the next call tries again.
        if (!initialized) {
            doConnect();
            initialized = true;
        }
    }

    /**
     * Subclasses open the triplestore connection here; connect() runs it at most once per
     * successful connection.
     */
    public abstract void doConnect() throws RDFConnectionException;

    /**
     * Abstract method for executing a SPARQL query with the configuration provided in the constructor
     *
     * @param query valid SPARQL query to be executed
     * @return SPARQLExecution for the executed query
     */
    public abstract SPARQLExecution execute(SPARQLQuery query);

    /**
     * Writes query results to a file in CSV, TSV or JSON format.
     *
     * @param writer the RDFWriter containing the query results
     * @param type   output format
     * @param path   output file path
     */
    public void write(RDFWriter writer, RDFWriterType type, Path path) {


        // A null type throws NullPointerException in the switch; default is reached only by a
        // constant with no case here.
        switch (type) {
            case CSV:
                writer.writeCSV(path);
                break;
            case TSV:
                writer.writeTSV(path);
                break;
            case JSON:
                writer.writeJSON(path);
                break;
            default:
                logger.error("RDFWriter of type: " + type.toString() + " is not supported");
                break;
        }
    }

    /**
     * Abstract method for closing the connection to the triplestore when no more queries will be executed.
     */
    public abstract void close();
}
