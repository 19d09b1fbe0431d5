/*
 * Implements a custom SPARQL function for RDF4J that turns twelve literal arguments describing
 * where a mention sits into one string literal of the form "docid:part:(x1,y1)-(x2,y2)". evaluate
 * checks the arguments, takes each literal's label in a fixed order and passes them to
 * getMentionSpan. getMentionSpan works out which kind of span is filled in: text offsets, audio
 * times, an image box or a keyframe box. The string "__NULL__" marks an absent value, and any call
 * that yields other than exactly one span throws ValueExprEvaluationException.
 */
package com.melrodor.verdi.rdf.rdf4j.function;

import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.query.algebra.evaluation.ValueExprEvaluationException;
import org.eclipse.rdf4j.query.algebra.evaluation.function.Function;

public class GetSpanFunction implements Function
{
    public static final String NAMESPACE = "https://verdi.nextcentury.com/custom-function/";

    @Override
    public String getURI() {
        // Queries call this function by the full IRI, namespace plus "getSpan".
        return NAMESPACE + "getSpan";
    }

    @Override
    public Value evaluate(ValueFactory valueFactory, Value... args) throws ValueExprEvaluationException {
        if (args.length != 12) {
            throw new ValueExprEvaluationException("getSpan function requires"+"exactly 12 arguments, got " + args.length);
        }

        // Only literals carry the label text read below, so any IRI or blank node argument is
        // rejected.
        for(int i=0; i<12; ++i)
            if (!(args[i] instanceof Literal))
                throw new ValueExprEvaluationException("invalid argument (literal expected)");

        // Argument positions are fixed, so the query must pass the values in exactly this order.
        String docid = ((Literal)args[0]).getLabel();
        String doceid = ((Literal)args[1]).getLabel();
        String sid = ((Literal)args[2]).getLabel();
        String kfid = ((Literal)args[3]).getLabel();
        String so = ((Literal)args[4]).getLabel();
        String eo = ((Literal)args[5]).getLabel();
        String ulx = ((Literal)args[6]).getLabel();
        String uly = ((Literal)args[7]).getLabel();
        String lrx = ((Literal)args[8]).getLabel();
        String lry = ((Literal)args[9]).getLabel();
        String st = ((Literal)args[10]).getLabel();
        String et = ((Literal)args[11]).getLabel();

        String mentionSpan = getMentionSpan(docid, doceid, sid, kfid, so, eo, ulx, uly, lrx, lry, st, et);

        return valueFactory.createLiteral(mentionSpan);
    }

    String getMentionSpan(String docid, String doceid, String sid, String kfid, String so, String eo, String ulx, String uly, String lrx, String lry, String st, String et)
    {
        String mentionSpan=docid+":"+doceid;
        String span="(0,0)-(0,0)";
        
        Integer flagTextSpan = 0; 
        Integer flagImageBoundingBox = 0; 
        Integer flagKeyFrameBoundingBox = 0;
        Integer flagAudioSpan = 0;

        // Text offsets map to "(so,0)-(eo,0)"; for example so=10 and eo=25 give "(10,0)-(25,0)".
        if(!so.contentEquals("__NULL__") && !eo.contentEquals("__NULL__"))
        {
            flagTextSpan=1;
            span="(" + so + "," + "0" + ")-(" + eo + "," + "0" + ")";
        }

        if(!st.contentEquals("__NULL__") && !et.contentEquals("__NULL__"))
        {
            flagAudioSpan=1;
            span="(" + st + "," + "0" + ")-(" + et + "," + "0" + ")";
        }
        
        // With a keyframe id, kfid replaces doceid in the prefix; for example docid D, kfid K and
        // box 1,2,3,4 give "D:K:(1,2)-(3,4)". A later branch overwrites span, but the count check
        // below rejects mixed spans.
        if(!ulx.contentEquals("__NULL__") && !uly.contentEquals("__NULL__") && !lrx.contentEquals("__NULL__") && !lry.contentEquals("__NULL__"))
        {
            if(!kfid.contentEquals("__NULL__"))
            {
                flagKeyFrameBoundingBox = 1;
                mentionSpan=docid+":"+kfid;
            }
            else
            {
                flagImageBoundingBox = 1;
            }
            span="(" + ulx + "," + uly + ")-(" + lrx + "," + lry + ")";
        }

        if(!kfid.contentEquals("__NULL__")) // set kfid => keyframe bounding box also should be present
        {
            // If the box was already seen, the flag is already 1, so setting it again does not add
            // to the count.
            flagKeyFrameBoundingBox=1;
            if(ulx.contentEquals("__NULL__") || uly.contentEquals("__NULL__") || lrx.contentEquals("__NULL__") || lry.contentEquals("__NULL__")) // validation check for keyframe bounding box
            {
                throw new ValueExprEvaluationException("Expecting keyframe bounding box");
            }
        }
                
        // For example, giving both text offsets and audio times makes the sum 2, and giving
        // nothing makes it 0; both throw.
        if((flagTextSpan + flagImageBoundingBox + flagKeyFrameBoundingBox + flagAudioSpan) != 1) // exactly one span must be provided
        {
            Integer numSpansProvided = (flagTextSpan + flagImageBoundingBox + flagKeyFrameBoundingBox + flagAudioSpan);
            throw new ValueExprEvaluationException("Unexpected number of spans provided: "+numSpansProvided.toString()+" expecting 1");
        }

        mentionSpan+=":"+span; 

        return mentionSpan;
    }
}
