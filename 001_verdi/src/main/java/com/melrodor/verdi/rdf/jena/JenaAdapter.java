/*
 * Runs SPARQL SELECT queries against an Apache Jena model and reports, for each one, the row count
 * or a failure marker along with its start and end times. doConnect opens the TDB dataset named in
 * the configuration and must run before execute, which reads the model, the timeout and the writer
 * settings inherited from the base class. execute builds a rewindable copy of the results, so they
 * can be written to a file through JenaWriter and then counted from the start. close releases the
 * dataset.
 */
package com.melrodor.verdi.rdf.jena;

import com.melrodor.verdi.rdf.RDFAdapter;
import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.sparql.SPARQLExecution;
import com.melrodor.verdi.sparql.SPARQLQuery;
import com.melrodor.verdi.util.Configuration;
import com.melrodor.verdi.util.TablePrinter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import org.apache.jena.query.Dataset;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryCancelledException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSetFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.query.ResultSetRewindable;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.tdb.TDBException;
import org.apache.jena.tdb.TDBFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melrodor.verdi.rdf.RDFConsts.CFG_TDB_DIR;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_TDB_TIMEOUT;
import static com.melrodor.verdi.rdf.RDFConsts.RDF_EXCEPTION;
import static com.melrodor.verdi.rdf.RDFConsts.TIMEOUT;

public class JenaAdapter extends RDFAdapter {

  private Dataset dataset;
  
  protected Model model;
  
  /**
   * Query limit in milliseconds, parsed on connect. Zero or a negative value means no timeout is
   * set.
   */
  protected Long timeout;
  
  /**
   * TDB directory, read from the configuration when the adapter is built rather than on connect.
   */
  protected String tdb; 
  
  private static final Logger logger = LoggerFactory.getLogger(JenaAdapter.class);

  
  public JenaAdapter(Configuration config) {
    super(config);
    this.tdb = config.getProperty(CFG_TDB_DIR);
  }
  
  @Override
  public void doConnect() throws RDFConnectionException {
    // createDataset opens or creates a store at that directory, so a wrong path gives an empty
    // store instead of an error. The isEmpty check below turns that into a failure.
    dataset = TDBFactory.createDataset(tdb);
    model = dataset.getDefaultModel();
    // A non-numeric timeout value makes parseLong throw an unchecked NumberFormatException, which
    // is not wrapped.
    timeout = Long.parseLong(config.getProperty(CFG_TDB_TIMEOUT));

    if (model.isEmpty()) {
      throw new RDFConnectionException("Attempted to connect to empty TDB: " + 
          MessageFormat.format("{0} verify path: jena.tdb.dir in config.properties", tdb));
    }
  }

  @Override
  public SPARQLExecution execute(SPARQLQuery sparqlQuery) {
    SPARQLExecution execution = new SPARQLExecution(sparqlQuery);
   
    Query query = QueryFactory.create(sparqlQuery.getQuery());
    QueryExecution qexec = QueryExecutionFactory.create(query, model);
    // Takes a read lock (true) on the model for the query's lifetime. The finally block below
    // releases it.
    model.enterCriticalSection(true);
    
    // The same value bounds the wait for the first result and the total time, e.g. 5000 gives each
    // limit five seconds.
    if (timeout > 0)
      qexec.setTimeout(timeout, TimeUnit.MILLISECONDS, timeout, TimeUnit.MILLISECONDS);
    
    execution.start();
    
    try {
     
      // makeRewindable reads every row into memory, so the rows can be written and then read again
      // after the writer resets them.
      ResultSetRewindable results = ResultSetFactory.makeRewindable(qexec.execSelect());
      
      //If writing to an output file
      if (writerEnabled) {
        JenaWriter jwriter = new JenaWriter(results);
        Path filePath = Paths.get(this.writerDir + "/" + sparqlQuery.getQueryName() + writerType.getExt());
        write(jwriter, writerType, filePath);
      }
      
      // consume walks the remaining rows and returns how many there were. After a write, this
      // relies on JenaWriter having reset the set to its start.
      int numResults = ResultSetFormatter.consume(results);
      execution.setResult(String.valueOf(numResults));
    } catch (QueryCancelledException e) {
      // Reached when the timeout set above expires. The marker takes the place of the row count.
      execution.setResult(TIMEOUT);
    } catch (TDBException e) {
      // Store errors during evaluation are recorded as a marker, not rethrown. Other runtime
      // exceptions leave the method after the finally block and skip end() and the printed row.
      execution.setResult(RDF_EXCEPTION);
    } finally {
      model.leaveCriticalSection();
      qexec.close();
    }
    
    // Taken after the lock is released, so the measured span includes the in-memory copy, any file
    // write and the counting.
    execution.end();
    
    TablePrinter.printTableRow(execution);
    return execution;
  }

  @Override
  public void close() {
    // Adapters opened on one directory share its store; closing it releases the store once and
    // later closes do nothing.
    dataset.close();
  }

}
