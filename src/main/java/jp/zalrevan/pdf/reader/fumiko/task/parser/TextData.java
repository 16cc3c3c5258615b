package jp.zalrevan.pdf.reader.fumiko.task.parser;

/**
 * One paragraph of a page's text with the point size of its first character.
 */
public class TextData {

    private String mText;
    private float mFontSize;

    public TextData(String text, float fontSize) {
        mText = text;
        mFontSize = fontSize;
    }

    public String getText() {
        return mText;
    }

    public float getFontSize() {
        return mFontSize;
    }
}
