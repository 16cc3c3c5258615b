package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the word spacing. The operand is read but not applied.
 *
 */
public class SetWordSpacing extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) {
        // The first operand must exist and be a number, else this throws.
        COSNumber number = (COSNumber)arguments.get( 0 );
    }
}
