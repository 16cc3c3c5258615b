/*
 * Holds the constants shared with the content provider: the flag values 1 and 0, and for each of
 * three tables its name, the path segment of its content URI, that URI, the list and item MIME
 * types returned by getType, and its column names. The nested classes implement BaseColumns, so
 * each table also has the inherited _ID and _COUNT names. Because DEFINED_NAME equals TABLE_NAME,
 * renaming a table also changes its URI path and the UriMatcher patterns built from it.
 */
package jp.zalrevan.pdf.reader.fumiko.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * FumikoDB定数定義
 */
public final class FumikoDB {

    /** FLG ON */
    public static final int FLG_ON = 1;

    /** FLG OFF */
    public static final int FLG_OFF = 0;

    /** コンストラクタ */
    private FumikoDB() {
    }

    /**
     * PDFファイルテーブル
     */
    public static final class PdfColumns implements BaseColumns {
        /**
         * The private constructor keeps this constant holder from being instantiated. CONTENT_URI
         * ends in /file, which the provider's PDFS pattern matches; with a numeric id appended it
         * matches PDF_ID.
         */
        private PdfColumns() {};
        /** テーブル名 */
        public static final String TABLE_NAME = "file";
        /** このクラスの定義名*/
        public static final String DEFINED_NAME = TABLE_NAME;
        /** PDFファイルテーブルのコンテントURI。 */
        public static final Uri CONTENT_URI = Uri.parse("content://" + FumikoContentProvider.AUTHORITY + "/" + DEFINED_NAME);
        /** PDFファイルテーブルのMIMEタイプ */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jp.favorite.pdf.reader.rinako.filecolumns";
        /** PDFファイルテーブルの単一要求のMIMEタイプ */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jp.favorite.pdf.reader.rinako.filecolumns";

        /** ファイルパス */
        public static final String FILE_PATH = "file_path";
        /** PDFファイルの総ページ数 */
        public static final String TOTAL_PAGES = "total_pages";
        /** キャッシュ済みフラグ*/
        public static final String CACHED_FLG = "cached_flg";
        /** ファイルの最終更新日 */
        public static final String MODIFIED_TIME = "modified_time";
    }

    /**
     * 個人メモテーブル
     */
    public static final class MatterColumns implements BaseColumns {
        /**
         * Constants only; CONTENT_URI ends in /matter. The pdf_id column name is the same string
         * used in SavePageColumns, so both tables share that column name.
         */
        private MatterColumns() {};
        /** テーブル名 */
        public static final String TABLE_NAME = "matter";
        /** このクラスの定義名*/
        public static final String DEFINED_NAME = TABLE_NAME;
        /** 個人メモテーブルのコンテントURI。 */
        public static final Uri CONTENT_URI = Uri.parse("content://" + FumikoContentProvider.AUTHORITY + "/" + DEFINED_NAME);
        /** 個人メモテーブルのMIMEタイプ */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jp.favorite.pdf.reader.rinako.mattercolumns";
        /** 個人メモテーブルの単一要求のMIMEタイプ */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jp.favorite.pdf.reader.rinako.mattercolumns";

        /** PDF ID */
        public static final String PDF_ID = "pdf_id";
        /** PDFファイルのページ */
        public static final String PAGE = "page";
        /** メモ本文 */
        public static final String BODY_TEXT = "body_text";
        /** 旧データ表示フラグFLG_ON/OFF */
        public static final String OLD_FLG = "old_flg";
    }

    /**
     * ページ別保存情報テーブル
     */
    public static final class SavePageColumns implements BaseColumns {
        /**
         * Constants only; SAVE_PAGE and TABLE_NAME are the same string, save_page, so that one
         * identifier is both the table name and one of its column names.
         */
        private SavePageColumns() {};
        /** テーブル名 */
        public static final String TABLE_NAME = "save_page";
        /** このクラスの定義名*/
        public static final String DEFINED_NAME = TABLE_NAME;
        /** ページ別保存情報テーブルのコンテントURI。 */
        public static final Uri CONTENT_URI = Uri.parse("content://" + FumikoContentProvider.AUTHORITY + "/" + DEFINED_NAME);
        /** ページ別保存情報テーブルのMIMEタイプ */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jp.favorite.pdf.reader.rinako.savepagecolumns";
        /** ページ別保存情報テーブルの単一要求のMIMEタイプ */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jp.favorite.pdf.reader.rinako.savepagecolumns";

        /** PDF ID */
        public static final String PDF_ID = "pdf_id";
        /** ページ別の保存対象ページ */
        public static final String SAVE_PAGE = "save_page";
    }
}
