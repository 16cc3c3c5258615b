package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.operator.OperatorProcessor;

/**
 * Set the specified graphics state parameters. The name is read but not applied.
 *
 */
public class SetGraphicsStateParameters extends OperatorProcessor {
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        // Expects a name as the first operand; an empty list or a non-name operand throws here.
        COSName graphicsName = (COSName)arguments.get( 0 );
    }
}
