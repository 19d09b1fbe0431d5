/*
 * Implements an RDF4J SPARQL function that reads the labels of three literal arguments as subject,
 * edge and object types and returns an xsd:boolean literal from comparing the edge type's first
 * segment with the subject type.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.query.algebra.evaluation.function.Function;

/**
 * A custom SPARQL Function that checks if an edge is valid for the given subject type, based on the edge type.
 * The edge is valid when the part of the edge type before the first underscore equals the subject type.
 */
public class ValidEdgeFunction implements Function {

    public static final String NAMESPACE = "https://verdi.example/custom-function/";

    @Override
    public String getURI() {
        // Queries call the function by this full IRI, the namespace followed by "validEdge".
        return NAMESPACE + "validEdge";
    }

    @Override
    public Value evaluate(ValueFactory valueFactory, Value... args) throws ValueExprEvaluationException {

        // Any other argument count fails query evaluation rather than returning false.
        if (args.length != 3) {
            throw new ValueExprEvaluationException("validEdge function requires"
                    + "exactly three arguments, got " + args.length);
        }

        Value arg1 = args[0];
        Value arg2 = args[1];
        Value arg3 = args[2];

        // IRIs and blank nodes are rejected, since only literals carry a label to compare.
        if (arg1 instanceof Literal && arg2 instanceof Literal && arg3 instanceof Literal) {

            String subjectType = ((Literal)arg1).getLabel();
            String edgeType = ((Literal)arg2).getLabel();
            String objectType = ((Literal)arg3).getLabel();

            boolean isValidEdge = isValidEdge(subjectType, edgeType, objectType);

            return valueFactory.createLiteral(isValidEdge);

        } else {
            throw new ValueExprEvaluationException("invalid argument (literal expected)");
        }

    }
        
    public boolean isValidEdge(String subjectType, String edgeType, String objectType) throws ValueExprEvaluationException {

        // Null or empty inputs yield false instead of an exception.
        if (null == subjectType || null == edgeType || null == objectType || subjectType.isEmpty() || edgeType.isEmpty() || objectType.isEmpty()) {
            return false;
        }

        // The escaped underscore is a regex matching a literal underscore; with none present, the
        // single part is the whole edge type.
        String[] edgeTypeParts = edgeType.split("\\_");

        String inferredSubjectType = edgeTypeParts[0];

        // Example: subject "person" with edge "person_knows" gives true; edge "_knows" has an
        // empty first part, so false.
        if (inferredSubjectType.equals(subjectType)) {
            return true;
        } else {
            return false;
        }

    }

}
