/*
 * Loads a whole RDF file into a fresh in-memory Jena model instead of opening a TDB store, then
 * reuses JenaAdapter's query execution unchanged. connect fills model and timeout, the two fields
 * execute reads.
 */
package com.melrodor.verdi.rdf.jena;

import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.util.Configuration;

import java.text.MessageFormat;

import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melrodor.verdi.rdf.RDFConsts.CFG_TDB_TIMEOUT;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_TTL_FILE;

public class JenaInMemoryAdapter extends JenaAdapter {

  private static final Logger logger = LoggerFactory.getLogger(JenaInMemoryAdapter.class);
  
  public JenaInMemoryAdapter(Configuration config) {
    super(config);
  }
  
  @Override
  public void connect() throws RDFConnectionException {
    model = ModelFactory.createDefaultModel();
    // RDFDataMgr chooses the parser from the file name's extension. A file it cannot read or parse
    // throws an unchecked exception before the empty check.
    RDFDataMgr.read(model, config.getProperty(CFG_TTL_FILE));
    timeout = Long.parseLong(config.getProperty(CFG_TDB_TIMEOUT));

    if (model.isEmpty()) {
      throw new RDFConnectionException("Attempted to connect to empty TDB: " + 
          MessageFormat.format("{0} verify path: jena.tdb.dir in config.properties", tdb));
    }
  }

  @Override
  public void close() {
    // Dropping the reference frees the model for garbage collection. Any execute after this call
    // meets a null model.
    this.model = null;
  }

}
