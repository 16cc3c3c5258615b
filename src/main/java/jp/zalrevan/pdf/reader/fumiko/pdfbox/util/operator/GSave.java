package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Push the graphics state onto the stack. The graphics state is not tracked, so this does nothing.
 *
 */
public class GSave extends OperatorProcessor {
    /**
     * Because nothing is pushed, deeply nested saves grow no stack and cost nothing here.
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> operands) {
    }
}
