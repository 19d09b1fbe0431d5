/*
 * Writes one Jena result set to a file as TSV, CSV or JSON, creating or overwriting the file at
 * the given path. Each method streams every remaining row and then resets the result set, because
 * the adapter counts the same rows after writing. Without the reset, that count would come out as
 * zero.
 */
package com.melrodor.verdi.rdf.jena;

import com.melrodor.verdi.rdf.RDFWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.ResultSetRewindable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenaWriter extends RDFWriter {

  /**
   * The rewindable set shared with the adapter. The position this writer leaves it at is where the
   * adapter's count begins.
   */
  private ResultSetRewindable results;
  private static final Logger logger = LoggerFactory.getLogger(JenaWriter.class);

  public JenaWriter(ResultSetRewindable results) {
    this.results = results;
  }

  @Override
  public void writeTSV(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      ResultSetFormatter.outputAsTSV(fos, results);
      // Skipped if writing throws partway, which leaves the cursor where output stopped for the
      // adapter's later count.
      results.reset();
    } catch (IOException e) {
      // A path that cannot be opened or written is only logged. The query is still counted and
      // timed.
      logger.error("IOException thrown: " + e.getMessage());
    }
  }

  @Override
  public void writeCSV(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      ResultSetFormatter.outputAsCSV(fos, results);
      results.reset();
    } catch (IOException e) {
      logger.error("IOException thrown: " + e.getMessage());
    }
  }

  @Override
  public void writeJSON(Path path) {
    try (FileOutputStream fos = new FileOutputStream(path.toString())) {
      ResultSetFormatter.outputAsJSON(fos, results);
      results.reset();
    } catch (IOException e) {
      logger.error("IOException thrown: " + e.getMessage());
    }
  }
}
