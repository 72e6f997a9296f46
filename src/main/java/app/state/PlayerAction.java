package app.state;

/**
 * A small player request or decision: a value and what kind of value it is.
 */
public final class PlayerAction {
    public final int index;
    public final int kind;

    public PlayerAction(int index, int kind) {
        this.index = index;
        this.kind = kind;
    }
}
