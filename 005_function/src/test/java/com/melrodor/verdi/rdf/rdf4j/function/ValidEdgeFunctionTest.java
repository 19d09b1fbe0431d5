/*
 * Tests ValidEdgeFunction through its URI in a SPARQL query on an empty in-memory RDF4J store and
 * by calling isValidEdge directly. Its arguments are a subject type, an edge label and an object
 * type, and the result is a boolean.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.query.BindingSet;
import org.eclipse.rdf4j.query.TupleQueryResult;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.repository.sail.SailRepository;
import org.eclipse.rdf4j.sail.memory.MemoryStore;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidEdgeFunctionTest {

    @Test
    public void queryCallsValidEdgeByItsUri() {
        String call = "<" + new ValidEdgeFunction().getURI() + ">";
        // 'Person_works_for' starts with 'Person', so only the first subject type matches it.
        String query = "SELECT ?valid ?invalid WHERE {"
                + " BIND(" + call + "('Person', 'Person_works_for', 'Organization') AS ?valid)"
                + " BIND(" + call + "('Person_works', 'Person_works_for', 'Organization') AS ?invalid) }";

        try (RepositoryConnection conn = new SailRepository(new MemoryStore()).getConnection();
                TupleQueryResult result = conn.prepareTupleQuery(query).evaluate()) {
            BindingSet row = result.next();
            assertTrue(((Literal) row.getValue("valid")).booleanValue());
            // only the part before the first underscore is compared
            assertFalse(((Literal) row.getValue("invalid")).booleanValue());
        }
    }

    @Test
    public void emptyObjectTypeIsNoValidEdge() {
        // An empty object type gives false even when the subject matches.
        assertFalse(new ValidEdgeFunction().isValidEdge("Person", "Person_works_for", ""));
    }
}
