/*
 * Implements an RDF4J query function that takes two literal arguments and returns a boolean
 * literal telling whether the first label is a supertype of the second. evaluate checks the
 * argument count and that both are literals, then passes their labels to isSuperTypeOf. That
 * method splits each label into a dotted type path and an optional role label after an underscore,
 * then compares the paths as prefixes.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import java.util.regex.Pattern;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.query.algebra.evaluation.function.Function;

public class SuperTypeOfFunction implements Function {

	public static final String NAMESPACE = "https://verdi.nextcentury.com/custom-function/";
	
	@Override
	public String getURI() {
		return NAMESPACE + "superTypeOf";
	}

	@Override
	public Value evaluate(ValueFactory valueFactory, Value... args) throws ValueExprEvaluationException {
		if (args.length != 2) {
			throw new ValueExprEvaluationException("superTypeOf function requires" 
					+ "exactly two arguments, got " + args.length);
		}
		Value arg1 = args[0];
		Value arg2 = args[1];
		String supertype, type;
		if (arg1 instanceof Literal) {
			supertype =((Literal) arg1).getLabel();
		} else {
			throw new ValueExprEvaluationException("invalid argument (literal expected)");
		}
		if (arg2 instanceof Literal) {
			type = ((Literal) arg2).getLabel();
		} else {
			throw new ValueExprEvaluationException("invalid argument (literal expected)");
		}
		boolean isSuperType = isSuperTypeOf(supertype, type);
		return valueFactory.createLiteral(isSuperType);
	}
	
	
	public boolean isSuperTypeOf(String _supertype, String _type) {
		
		// A trailing underscore is rejected because split drops trailing empty tokens, so "A_"
		// would otherwise look like "A".
		Pattern p = Pattern.compile(".*\\_$");
		if (_supertype == null
				|| _type == null
				|| p.matcher(_supertype).matches()
				|| p.matcher(_type).matches()
				|| _supertype.isEmpty()
				|| _type.isEmpty() ) {
			return false;
		}
		
		// Labels with two or more underscores give three or more parts; their role label stays
		// null, but the length check below still applies.
		String[] _supertypeArr = _supertype.split("\\_");
		String[] _typeArr = _type.split("\\_");
		
		String supertype = _supertypeArr[0];
		String rolelabel_supertype = null;
		if (_supertypeArr.length == 2) {
			rolelabel_supertype = _supertypeArr[1];
		}
		String type = _typeArr[0];
		String rolelabel_type = null;
		if (_typeArr.length == 2) {
			rolelabel_type = _typeArr[1];
		}
		
		// Differing role labels fail: "A.B_x" against "A.B.C_y" returns false.
		if (rolelabel_supertype != null
				&& rolelabel_type != null 
				&& !rolelabel_supertype.isEmpty()
				&& !rolelabel_type.isEmpty()
				&& !rolelabel_supertype.contentEquals(rolelabel_type)) {
			return false;
		}
		
		// One label with a role and one without never match.
		if ( _supertypeArr.length != _typeArr.length) {
			return false;
		}
		
		
		if (supertype == null
				|| type == null
				|| supertype.isEmpty()
				|| type.isEmpty()) {
			return false;
		}
		
		String[] supertypeArr = supertype.split("\\.");
		String[] typeArr = type.split("\\.");
	
		// A string made only of dots, such as "..", splits to an empty array.
		if ( supertypeArr.length < 1 || typeArr.length < 1) {
			return false;
		}
		
		//must check all tokens of the subtype, therefore, 
		//subtype must contain at least the number of tokens of the supertype
		if (supertypeArr.length > typeArr.length) {
			return false;
		}
		//check all tokens are the same than supertype
		for(int i = 0; i < supertypeArr.length; i++) {
			if ( ! supertypeArr[i].equals(typeArr[i])) {
				return false;
			}
		}
		
		return true;
	}
}
