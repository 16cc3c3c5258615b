package jp.zalrevan.pdf.reader.fumiko.provider;

/**
 * 文章情報.
 */
public class Matter {

    /** ID. */
    public Long id;

    /** PDF ID. */
    public Long pdfId;

    /** ページ. */
    public Integer page;

    /** 文章本体. */
    public String bodyText;

    /** oldフラグ. */
    public Boolean oldFlg;
}
