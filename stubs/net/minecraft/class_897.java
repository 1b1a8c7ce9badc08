/** Stand-in for Minecraft's EntityRenderer (class_897): turns an entity into a render state. */
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {

    public abstract S createRenderState();

    /** Fills the state from the entity (here only the partial tick). */
    public void updateRenderState(T entity, S state, float tickDelta) {
        state.tickDelta = tickDelta;
    }

    /** getAndUpdateRenderState(entity, tickDelta). */
    public final S method_62425(T entity, float tickDelta) {
        S state = createRenderState();
        updateRenderState(entity, state, tickDelta);
        return state;
    }
}
