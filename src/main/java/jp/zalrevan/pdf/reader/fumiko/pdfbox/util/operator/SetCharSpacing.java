/*
 * Handles the character spacing operator by checking the last operand, if there is one.
 */
package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the character spacing. The operand is read but not applied.
 *
 */
public class SetCharSpacing extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) {
        // An empty operand list is skipped without error.
        if( arguments.size() > 0 ) {
            // The last operand is taken, so for operands [1, 2] the value 2 is the one checked.
            Object charSpacing = arguments.get( arguments.size() -1 );
            // An operand that is not a number is ignored rather than cast.
            if( charSpacing instanceof COSNumber ) {
                COSNumber number = (COSNumber)charSpacing;
            }
        }
    }
}
