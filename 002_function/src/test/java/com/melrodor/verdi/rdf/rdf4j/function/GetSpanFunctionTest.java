/*
 * Tests GetSpanFunction twice over: by calling it through its URI in a SPARQL query on an empty
 * in-memory RDF4J store, and by calling evaluate directly with literal arguments. Twelve arguments
 * are passed: three labels, a keyframe id, two text offsets, four box corners and two final
 * values, and exactly one span may be filled.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.impl.SimpleValueFactory;
import org.eclipse.rdf4j.query.BindingSet;
import org.eclipse.rdf4j.query.TupleQueryResult;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.repository.sail.SailRepository;
import org.eclipse.rdf4j.sail.memory.MemoryStore;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GetSpanFunctionTest {

    /**
     * Passed for every argument that is left unused.
     */
    private static final String N = "__NULL__";

    @Test
    public void queryCallsGetSpanByItsUri() {
        String call = "<" + new GetSpanFunction().getURI() + ">";
        String query = "SELECT ?text ?keyframe WHERE {"
                + " BIND(" + call + "('D', 'E', 'S', '" + N + "', '10', '20', '" + N + "', '" + N + "', '" + N + "', '"
                + N + "', '" + N + "', '" + N + "') AS ?text)"
                + " BIND(" + call + "('D', 'E', 'S', 'K', '" + N + "', '" + N + "', '1', '2', '3', '4', '" + N + "', '"
                + N + "') AS ?keyframe) }";

        // The store is empty, but a WHERE of only BINDs still yields one row.
        try (RepositoryConnection conn = new SailRepository(new MemoryStore()).getConnection();
                TupleQueryResult result = conn.prepareTupleQuery(query).evaluate()) {
            BindingSet row = result.next();
            // The text span gets a 0 added to each offset, while the keyframe id takes the place
            // of E and the corners form the two pairs.
            assertEquals("D:E:(10,0)-(20,0)", row.getValue("text").stringValue());
            assertEquals("D:K:(1,2)-(3,4)", row.getValue("keyframe").stringValue());
        }
    }

    @Test
    public void refusesAnythingButExactlyOneSpanInTwelveArguments() {
        // no span
        assertRefused("D", "E", "S", N, N, N, N, N, N, N, N, N);
        // a text span and an audio span
        assertRefused("D", "E", "S", N, "10", "20", N, N, N, N, "1", "2");
        // a keyframe id with three box corners
        assertRefused("D", "E", "S", "K", N, N, "1", "2", "3", N, N, N);
        // Eleven arguments instead of twelve.
        assertRefused("D", "E", "S", N, "10", "20", N, N, N, N, N);
    }

    /**
     * Each label becomes a plain string literal handed to evaluate without any query.
     */
    private static void assertRefused(String... labels) {
        ValueFactory vf = SimpleValueFactory.getInstance();
        Value[] args = new Value[labels.length];
        for (int i = 0; i < labels.length; i++) {
            args[i] = vf.createLiteral(labels[i]);
        }
        try {
            new GetSpanFunction().evaluate(vf, args);
            fail("expected ValueExprEvaluationException");
        } catch (ValueExprEvaluationException e) {
            // refused
        }
    }
}
