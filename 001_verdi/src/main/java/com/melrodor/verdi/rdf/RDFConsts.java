/*
 * Holds the property keys read from the evaluation configuration, plus status strings and defaults
 * shared by the adapters and the evaluator.
 */
package com.melrodor.verdi.rdf;

/**
 * Constants used across verdi library
 */
public final class RDFConsts {

    /**
     * String constants for verdi configuration properties
     */
    public static final String CFG_TDB_DIR = "jena.tdb.dir";
    public static final String CFG_TDB_TIMEOUT = "jena.tdb.query.timeout.ms";
    public static final String CFG_TTL_FILE = "jena.tdb.ttl.file";
    public static final String CFG_RDF4J_SERVER = "rdf4j.server";
    public static final String CFG_RDF4J_REPO_ID = "rdf4j.repo.id";
    public static final String CFG_RDF_TYPE = "rdf.type";
    public static final String CFG_RDF_WRITER_ENABLED = "rdf.writer.enabled";
    public static final String CFG_RDF_WRITER_DELETE_RESULTS = "rdf.writer.delete.previous.results";
    /**
     * QueryEvaluator does not read this key from the file: it fills it with the run directory it
     * creates, and RDFAdapter reads it back when the writer is enabled.
     */
    public static final String CFG_RDF_WRITER_DIR_PATH = "rdf.writer.dir.path";
    public static final String CFG_RDF_WRITER_TYPE = "rdf.writer.type";

    /**
     * String constants for verdi status messages
     */
    public static final String TIMEOUT = "TIMEOUT";
    /**
     * Pattern handed to TablePrinter for the start and end times in the table footer.
     */
    public static final String TIME_FORMAT = "mm:ss:SS";
    public static final String RDF_EXCEPTION = "RDF Exception";
    public static final String QUERY_ERROR = "Query Error";
    /**
     * Default for --output, joined to the directory name with no separator added, so the trailing
     * slash is needed.
     */
    public static final String WRITER_PATH = "results/";
}
