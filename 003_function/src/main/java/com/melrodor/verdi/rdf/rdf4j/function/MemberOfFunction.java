/*
 * Adds a SPARQL filter function that tests whether one literal's label exactly equals an element
 * of a second literal's pipe-separated label. evaluate checks that there are two arguments and
 * that both are literals, then passes their labels to isMemberOf and wraps the result as a boolean
 * literal. isMemberOf rejects bad input before splitting.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import java.util.regex.Pattern;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.query.algebra.evaluation.function.Function;

/**
 * This is a custom RDF4J function that checks to see if a given field is in a set
 * of `|`-separated values.
 *
 * FILTER(lib:memberOf( ?clause, ?markings ))
 *
 */

public class MemberOfFunction implements Function {

	public static final String NAMESPACE = "https://verdi.example/custom-function/";

	@Override
	public String getURI() {
		// Queries reach the function through this namespace-plus-name IRI.
		return NAMESPACE + "memberOf";
	}

	@Override
	public Value evaluate(ValueFactory valueFactory, Value... args) throws ValueExprEvaluationException {
		if (args.length != 2) {
			throw new ValueExprEvaluationException("memberOf function requires"
					+ "exactly two arguments, got " + args.length);
		}

		Value arg1 = args[0];
		Value arg2 = args[1];

		// An IRI or blank-node argument fails the whole evaluation rather than yielding false.
		if (arg1 instanceof Literal && arg2 instanceof Literal) {
			String member = ((Literal) arg1).getLabel();
			String set = ((Literal) arg2).getLabel();
			boolean isMember = isMemberOf(member, set);
			return valueFactory.createLiteral(isMember);
		} else {
			throw new ValueExprEvaluationException("invalid argument (literal expected)");
		}
	}

	public boolean isMemberOf(String member, String set) throws ValueExprEvaluationException {
		// p1 matches any member containing a pipe, while p2 and p3 match a set with a trailing or
		// leading pipe.
		Pattern p1 = Pattern.compile(".*\\|.*");
		Pattern p2 = Pattern.compile(".*\\|$");
		Pattern p3 = Pattern.compile("^\\|.*");

		if (p1.matcher(member).matches()) {
			throw new ValueExprEvaluationException(
					"invalid argument: " + member + ". `|` not allowed.");
		}
		if (p2.matcher(set).matches() || p3.matcher(set).matches()) {
			throw new ValueExprEvaluationException(
					"invalid argument: " + set + ". Not allowed to begin or end with a `|`.");
		}

		// An empty member or empty set gives false without splitting.
		if (member != null && set != null && !member.isEmpty() && !set.isEmpty()) {

			// Example: "a||b" splits into "a", "", "b", and member "b" matches the third element.
			String[] setMembersArr = set.split("\\|");

			for (int i = 0; i < setMembersArr.length; i++) {
				// The comparison is exact and case-sensitive, so "A" is not a member of "a|b".
				if (setMembersArr[i].equals(member)) {
					return true;
				}
			}
		}

		return false;
	}
}
