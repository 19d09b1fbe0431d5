package com.melrodor.verdi.sparql;

/**
 * One SPARQL query read from a file. The name is the file's name without its extension and names
 * the query's table row and result file.
 */
public class SPARQLQuery {

  private String queryName;

  private String query;

  public SPARQLQuery(String queryName, String query) {
    this.queryName = queryName;
    this.query = query;
  }

  public String getQueryName() {
    return queryName;
  }

  public String getQuery() {
    return query;
  }
}
