/*
 * Handles the operator that moves to a new line and sets leading in one step, by dispatching TL
 * and then Td through the context.
 */
package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

public class MoveTextSetLeading extends OperatorProcessor {
    @Override
    public void process(PDFOperator operation, List<COSBase> arguments) throws IOException {
        // Only the second operand, y, is read; fewer than two operands throws
        // IndexOutOfBoundsException, and a non-number throws ClassCastException.
        COSNumber y = (COSNumber) arguments.get(1);

        List<COSBase> args = new ArrayList<COSBase>();
        // The leading is the negated y offset: y = -12 gives a leading of 12.
        args.add(new COSFloat(-1.0F * y.floatValue()));
        context.processOperator("TL", args);

        // Td receives the original operand list unchanged.
        context.processOperator("Td", arguments);
    }
}
