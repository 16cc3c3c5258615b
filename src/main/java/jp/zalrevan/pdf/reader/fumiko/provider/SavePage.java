package jp.zalrevan.pdf.reader.fumiko.provider;

/**
 * 保存ページ情報.
 */
public class SavePage {

    /** ID. */
    public Long id;

    /** PDF ID. */
    public Long pdfId;

    /** 保存ページ. */
    public Integer savePage;
}
