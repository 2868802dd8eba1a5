/*
 * Static entry points that build provider factories from a no-argument builder, either tied to a
 * Scope2 or unscoped, by delegating to ProviderImpl.
 */
package app.inject;

import app.functions.NoArgFunction;

public final class Providers extends ProviderBase {

    public static <T> ProviderFactory<T> scopedProvider(Scope2 scope, NoArgFunction<? extends T> builder) {
        return ProviderImpl.newScoped(scope, builder);
    }

    public static <T> ProviderFactory<T> unscopedProvider(NoArgFunction<? extends T> builder) {
        return ProviderImpl.newUnscoped(builder);
    }

}
