/*
 * Callbacks that report page count and page text and decide cancellation and which pages to
 * extract.
 */
package jp.zalrevan.pdf.reader.fumiko.task.parser;

import java.util.ArrayList;

public interface IProcessPdf {

    void onFindTotalPages(int totalPages);

    void onExtractPage(int pageNum, ArrayList<TextData> list);

    boolean isCanceled();

    boolean isNeedExtract(int pageNum);
}
