/*
 * Checked exception raised when an RDF store cannot be reached or holds no data.
 */
package com.melrodor.verdi.rdf.exceptions;

public class RDFConnectionException extends Exception {

  public RDFConnectionException(String errorMessage) {
    super(errorMessage);
  }

  public RDFConnectionException(final String errorMessage, Throwable err) {
    super(errorMessage, err);
  }
}
