// Stand-in for Minecraft's InteractionResultHolder: a use outcome with the resulting stack.
package net.minecraft.world;

/**
 * Accessors here are result() and object(); Minecraft's class names them getResult() and
 * getObject().
 */
public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public static <T> InteractionResultHolder<T> success(T o) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, o); }
    public static <T> InteractionResultHolder<T> consume(T o) { return new InteractionResultHolder<>(InteractionResult.CONSUME, o); }
    public static <T> InteractionResultHolder<T> pass(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }
    public static <T> InteractionResultHolder<T> fail(T o) { return new InteractionResultHolder<>(InteractionResult.FAIL, o); }

    public static <T> InteractionResultHolder<T> sidedSuccess(T o, boolean clientSide) {
        return clientSide ? success(o) : consume(o);
    }

}
