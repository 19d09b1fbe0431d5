/*
 * Tests SuperTypeOfFunction through its URI in a SPARQL query and by calling isSuperTypeOf
 * directly. Types are dot-separated paths with an optional role after an underscore, and the first
 * argument must lead to the second.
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

public class SuperTypeOfFunctionTest {

    @Test
    public void queryCallsSuperTypeOfByItsUri() {
        String call = "<" + new SuperTypeOfFunction().getURI() + ">";
        // The relation runs one way: the shorter path is the supertype of the longer, not the
        // reverse.
        String query = "SELECT ?prefix ?other WHERE { BIND(" + call + "('Event.Attack', 'Event.Attack.Bombing') AS ?prefix)"
                + " BIND(" + call + "('Event.Attack.Bombing', 'Event.Attack') AS ?other) }";

        try (RepositoryConnection conn = new SailRepository(new MemoryStore()).getConnection();
                TupleQueryResult result = conn.prepareTupleQuery(query).evaluate()) {
            BindingSet row = result.next();
            assertTrue(((Literal) row.getValue("prefix")).booleanValue());
            assertFalse(((Literal) row.getValue("other")).booleanValue());
        }
    }

    @Test
    public void rolesMustAgree() {
        SuperTypeOfFunction function = new SuperTypeOfFunction();
        // Roles must be equal when both are given; a role on one side only, or a trailing
        // underscore against no role, gives false.
        assertTrue(function.isSuperTypeOf("Event.Attack_Attacker", "Event.Attack.Bombing_Attacker"));
        assertFalse(function.isSuperTypeOf("Event.Attack_Attacker", "Event.Attack.Bombing_Target"));
        assertFalse(function.isSuperTypeOf("Event.Attack", "Event.Attack.Bombing_Attacker"));
        assertFalse(function.isSuperTypeOf("Event.Attack_", "Event.Attack.Bombing"));
    }
}
