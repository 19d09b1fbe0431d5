/*
 * Runs SPARQL SELECT queries against a remote RDF4J repository reached over HTTP. It reports each
 * query's row count or an error marker with start and end times. doConnect builds the endpoint
 * from two configuration values and opens one connection, which execute and close then share. A
 * tuple result can be read only once, so when file output is enabled, execute evaluates the query
 * a second time to count rows after RDF4JWriter has drained the first result.
 */
package com.melrodor.verdi.rdf.rdf4j;

import com.melrodor.verdi.rdf.RDFAdapter;
import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.sparql.SPARQLExecution;
import com.melrodor.verdi.sparql.SPARQLQuery;
import com.melrodor.verdi.util.Configuration;
import com.melrodor.verdi.util.TablePrinter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import org.eclipse.rdf4j.query.QueryEvaluationException;
import org.eclipse.rdf4j.query.QueryLanguage;
import org.eclipse.rdf4j.query.TupleQuery;
import org.eclipse.rdf4j.query.TupleQueryResult;
import org.eclipse.rdf4j.repository.Repository;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.repository.RepositoryException;
import org.eclipse.rdf4j.repository.sparql.SPARQLRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF4J_REPO_ID;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF4J_SERVER;
import static com.melrodor.verdi.rdf.RDFConsts.QUERY_ERROR;

public class RDF4JAdapter extends RDFAdapter {
  
  private RepositoryConnection conn;
  
  private String server;
  
  private String repoId;
  
  private static final Logger logger = LoggerFactory.getLogger(RDF4JAdapter.class);

  public RDF4JAdapter(Configuration config) {
    super(config);
  }

  @Override
  public void doConnect() throws RDFConnectionException {
    this.server = config.getProperty(CFG_RDF4J_SERVER);
    this.repoId = config.getProperty(CFG_RDF4J_REPO_ID);
    // Server and repository id are joined with nothing between them, so the server value must
    // already end with whatever separator precedes the id.
    Repository repository = new SPARQLRepository(server + repoId);
    
    try {
      repository.initialize();
      conn = repository.getConnection();
      // The returned value is unused. The call sends a request, so a wrong address or repository
      // fails here as a RepositoryException rather than on the first query.
      conn.isEmpty();
    } catch (RepositoryException e) {
      throw new RDFConnectionException("An error occurred establishing a connection to " + 
          MessageFormat.format("server {0}{1}, verify rdf4j.server and rdf4j.repo.id in config.properties", server, repoId));
    }
  }

  @Override
  public SPARQLExecution execute(SPARQLQuery sparqlQuery) {
    SPARQLExecution execution = new SPARQLExecution(sparqlQuery);
    // Any exception from preparing the query is thrown before timing starts, so no table row is
    // printed for it.
    TupleQuery tupleQuery = conn.prepareTupleQuery(QueryLanguage.SPARQL, sparqlQuery.getQuery());
    int count = 0;
    TupleQueryResult results;
    
    execution.start();
    
    try {
      results = tupleQuery.evaluate();

      //If writing to an output file
      if (writerEnabled) {
        RDF4JWriter rdf4jWriter = new RDF4JWriter(results);
        Path filePath = Paths.get(this.writerDir + "/" + sparqlQuery.getQueryName() + writerType.getExt());
        write(rdf4jWriter, writerType, filePath);
        // The writer drained the first result, so the query runs again for counting. The measured
        // time therefore spans two evaluations plus the file write.
        results = tupleQuery.evaluate();
      }
    
      // Rows are counted one by one, because the result is a stream with no size.
      while (results.hasNext()) {
        results.next();
        count++;
      }
      results.close();
      execution.setResult(String.valueOf(count));
    } catch (QueryEvaluationException e) {
      // An evaluation failure, including one in the second run, becomes the QUERY_ERROR marker and
      // is logged. The end time is still recorded and the row still printed.
      execution.setResult(QUERY_ERROR);
      logger.error("QueryEvaluationException thrown:" + e.getMessage());
    }

    execution.end();

    TablePrinter.printTableRow(execution);
    return execution;
    
  }

  @Override
  public void close() {
    // Needs a prior successful doConnect, since conn is only assigned there.
    conn.close();
  }
}
