package jp.zalrevan.pdf.reader.fumiko.pdfbox.util.operator;

import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFStreamEngine;

/**
 * A base class for all PDFOperator Processors.
 *
 */
public abstract class OperatorProcessor extends org.apache.pdfbox.util.operator.OperatorProcessor {
    /**
     * The processing context.
     */
    protected PDFStreamEngine context = null;

    /**
     * Constructor.
     *
     */
    protected OperatorProcessor() {
    }

    /**
     * Get the context to process some values.
     *
     * @return The current context.
     */
    protected PDFStreamEngine getContext() {
        // Returns null until setContext has been called.
        return context;
    }

    /**
     * This will set the context.
     *
     * @param ctx
     *            The context to process.
     */
    public void setContext(PDFStreamEngine ctx) {
        // Call this before process, because the field starts as null and subclasses that use the
        // context would then throw a NullPointerException.
        context = ctx;
    }

    /**
     * This will process the operators.
     *
     * @param operator
     *            The operation to perform.
     * @param operatorArguments
     *            The list of arguments.
     *
     * @throws IOException
     *             If there is an error processing the operators.
     */
    public abstract void process(PDFOperator operator, List<COSBase> operatorArguments) throws IOException;
}
