/*
 * Reads a type byte, plus title and body strings only when the type is 1. toCommandString joins
 * "/c", the coloured title, "/m", a symbol text and the body.
 */
package unnamed;

public final class CommandMessage {
    public byte type;
    private String title;
    private String body;

    public CommandMessage(ReaderState reader) {
        this.type = reader.readByte();
        if (this.type == 1) {
            this.title = reader.readString();
            this.body = reader.readString();
        }
    }

    public final String toCommandString() {
        StringBuffer sb = new StringBuffer();
        String colorTitle = TextBlock.colorText(16776960, this.title);
        sb.append("/c");
        sb.append(colorTitle);
        sb.append("/m");
        String spaces = TextBlock.symbol("\u7a7a\u683c");
        sb.append(spaces);
        sb.append(this.body);
        return sb.toString();
    }
}
