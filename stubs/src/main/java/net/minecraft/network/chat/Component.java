// Stand-in for the game's text component (not the real game): a piece of text. Called members only.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    /** SRG name of {@link #literal}. */
    static Component m_237113_(String text) {
        return literal(text);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }
}
