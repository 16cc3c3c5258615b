package jp.zalrevan.pdf.reader.fumiko.provider;

/**
 * ファイル情報.
 */
public class PdfFile {

    /** ID. */
    public Long id;

    /** ファイルパス. */
    public String filePath;

    /** 最終更新日時. */
    public Long modifiedTime;

    /** 文章キャッシュ済みフラグ. */
    public Boolean cachedFlg;

    /** 総ページ数. */
    public Integer totalPages;
}
