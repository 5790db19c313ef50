/*
 * Splits a string on a delimiter character. Text inside double quotes, and any character after a
 * backslash, stays part of the current token, and the quotes and backslashes are kept in the
 * output. position holds the index where the last token ended, starting at -1, so each nextToken
 * call resumes just after it.
 */
package cn.zalreria.gmtls;

public class QuotedTokenizer {
    public String  text;
    public char    delimiter;
    public StringBuffer buffer = new StringBuffer();
    public int     position;

    public QuotedTokenizer(String header, char delimiter) {
        this.text = header;
        this.position = -1;
        this.delimiter = delimiter;
    }

    public boolean hasMoreTokens() {
        return this.position != this.text.length();
    }

    public String nextToken() {
        if (this.position == this.text.length()) {
            return null;
        }

        int i = this.position + 1;

        // reset the buffer.
        buffer.setLength(0);

        boolean escaped = false;
        boolean quoted = false;

        // With ',' the text a,"b,c",d yields a, then "b,c", then d. When the loop runs off the
        // end, position becomes text.length and hasMoreTokens turns false. Text a, yields a and
        // then an empty token.
        for (; i != this.text.length(); i++) {
            char ch = this.text.charAt(i);

            //
            // in quoted mode we consume white space as well.
            //
            if (ch == '\"') {
                if (!escaped) {
                    quoted = !quoted;
                }

                buffer.append(ch);
                escaped = false;
            } else {
                if (escaped || quoted) {
                    buffer.append(ch);
                    escaped = false;
                } else {
                    if (ch == '\\') {
                        buffer.append(ch);

                        escaped = true;
                    } else {
                        //
                        // found token delimiter!
                        //
                        if (ch == this.delimiter) {
                            break;
                        }

                        buffer.append(ch);
                    }
                }
            }
        }

        this.position = i;

        return buffer.toString();
    }
}
