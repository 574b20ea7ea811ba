package unnamed;

/**
 * An entry of a chat channel list: the channel kind it arrived on and its message.
 */
public final class ChatSlot {
    private byte kind;
    private ChatMessage item;

    public ChatSlot(byte kind, ChatMessage item) {
        this.kind = kind;
        this.item = item;
    }

    public final ChatMessage getItem() {
        return this.item;
    }

    public final byte getKind() {
        return this.kind;
    }
}
