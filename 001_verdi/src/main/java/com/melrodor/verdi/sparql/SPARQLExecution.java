/*
 * Records one run of a SPARQL query: the query, a start and an end stamp from TimeUtils.now, and
 * the outcome as a string. Adapters call start, set the result and then call end, and the finished
 * object is passed to TablePrinter.
 */
package com.melrodor.verdi.sparql;

import com.melrodor.verdi.util.TimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melrodor.verdi.rdf.RDFConsts.TIME_FORMAT;

public class SPARQLExecution {

  private SPARQLQuery sparqlQuery;
  
  private long startTime;
  
  private long endTime;
  
  /**
   * Either a row count in text form or a marker constant. It is null until setResult is called.
   */
  private String result;
  
  private static final Logger logger = LoggerFactory.getLogger(SPARQLExecution.class);
  
  public SPARQLExecution(SPARQLQuery sparqlQuery) {
    this.sparqlQuery = sparqlQuery;
  }

  public SPARQLQuery getSparqlQuery() {
    return sparqlQuery;
  }

  public void setSparqlQuery(SPARQLQuery sparqlQuery) {
    this.sparqlQuery = sparqlQuery;
  }

  public long getStartTime() {
    return startTime;
  }

  public void start() {
    this.startTime = TimeUtils.now();
  }

  public long getEndTime() {
    return endTime;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public void end() {
    this.endTime = TimeUtils.now();
  }
  
  @Override
  public String toString() {
    // The elapsed part is derived from the two stamps in TIME_FORMAT. If end was never called, the
    // end stamp is still zero.
    return sparqlQuery.getQueryName() + ": " + getStartTime() + ": " + getEndTime() + ": " + 
        TimeUtils.getElapsedTimeString(getStartTime(), getEndTime(), TIME_FORMAT);
  }
}
