/*
 * Tests MemberOfFunction through its URI in a SPARQL query on an empty in-memory RDF4J store and
 * by calling isMemberOf directly. The set is a pipe-separated string, and malformed input must
 * raise ValueExprEvaluationException.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.query.BindingSet;
import org.eclipse.rdf4j.query.TupleQueryResult;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.repository.RepositoryConnection;
import org.eclipse.rdf4j.repository.sail.SailRepository;
import org.eclipse.rdf4j.sail.memory.MemoryStore;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MemberOfFunctionTest {

    @Test
    public void queryCallsMemberOfByItsUri() {
        String call = "<" + new MemberOfFunction().getURI() + ">";
        // 'b' is a whole member of 'a|b|c' but only part of members in 'ab|bc'.
        String query = "SELECT ?member ?part WHERE { BIND(" + call + "('b', 'a|b|c') AS ?member)"
                + " BIND(" + call + "('b', 'ab|bc') AS ?part) }";

        try (RepositoryConnection conn = new SailRepository(new MemoryStore()).getConnection();
                TupleQueryResult result = conn.prepareTupleQuery(query).evaluate()) {
            BindingSet row = result.next();
            assertTrue(((Literal) row.getValue("member")).booleanValue());
            // only whole members match
            assertFalse(((Literal) row.getValue("part")).booleanValue());
        }
    }

    @Test
    public void refusesPipeInMemberAndAtEitherEndOfSet() {
        // A member holding a pipe, and a set starting or ending with one, are refused.
        assertRefused("a|b", "a|b|c");
        assertRefused("a", "|a|b");
        assertRefused("a", "a|b|");
    }

    private static void assertRefused(String member, String set) {
        try {
            new MemberOfFunction().isMemberOf(member, set);
            fail("expected ValueExprEvaluationException");
        } catch (ValueExprEvaluationException e) {
            // refused
        }
    }
}
