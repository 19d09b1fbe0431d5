/*
 * Serialises one RDF4J tuple query result to a file in TSV, CSV or JSON through QueryResultIO.
 * Writing drains the result, which cannot be rewound, so the caller must evaluate the query again
 * for anything it reads afterwards; the adapter does this before counting rows. Each method
 * creates or overwrites the file and only logs an IOException, which leaves the query's count and
 * timing unaffected.
 */
package com.melrodor.verdi.rdf.rdf4j;

import com.melrodor.verdi.rdf.RDFWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.rdf4j.query.TupleQueryResult;
import org.eclipse.rdf4j.query.resultio.QueryResultIO;
import org.eclipse.rdf4j.query.resultio.TupleQueryResultFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RDF4JWriter extends RDFWriter {
  
  private static final Logger logger = LoggerFactory.getLogger(RDF4JWriter.class);
  
  /**
   * Package-private single-pass result handed over by the adapter. It is empty once any write
   * method has run.
   */
  TupleQueryResult results;

  public RDF4JWriter(TupleQueryResult results) {
    this.results = results;
  }

  @Override
  public void writeTSV(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      // try-with-resources closes the file even when writeTuple throws.
      QueryResultIO.writeTuple(results, TupleQueryResultFormat.TSV, fos);
    } catch (IOException e) {
      logger.error("IOException thrown: " + e.getMessage());
    }
  }

  @Override
  public void writeCSV(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      QueryResultIO.writeTuple(results, TupleQueryResultFormat.CSV, fos);
    } catch (IOException e) {
      logger.error("IOException thrown: " + e.getMessage());
    }
  }

  @Override
  public void writeJSON(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      QueryResultIO.writeTuple(results, TupleQueryResultFormat.JSON, fos);
    } catch (IOException e) {
      logger.error("IOException thrown: " + e.getMessage());
    }  
  }

}
